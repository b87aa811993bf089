/*
 * Implements the friend interface for the Line app, where only sending a text or an image to a
 * Line chat is carried out; share and friend queries report code 7, and the two backend checks
 * return false. sendMessage checks the activity and the request fields, then sendToLine picks
 * Line's chat-picker activity from the installed Line version and starts an ACTION_SEND chooser.
 * For images, the bitmap is loaded asynchronously, written to a PNG file and attached as a stream
 * URI. Outcomes are passed on with the observer ID, the caller's method ID and the sequence ID.
 */
package com.fenvitix.friend;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.api.INTLResult;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.friend.INTLFriendReqInfo;
import com.fenvitix.api.friend.INTLFriendResult;
import com.fenvitix.core.INTLInnerCallback;
import com.fenvitix.core.friend.FriendInterface;
import com.fenvitix.foundation.EmptyUtils;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LineFriend implements FriendInterface {
    /**
     * The package name is used both to look up the installed version and as the package of each
     * component name built below.
     */
    private static final String LINE_PACKAGE_NAME = "jp.naver.line.android";
    /**
     * getLineComponentName chooses one of these by version: a major below 8 uses this one, 8 to 10
     * and 11.0 use the next one, and 11.1 or later use the last one.
     */
    private static final String LINE_SELECT_CHAT_ACTIVITY_0 = "jp.naver.line.android.activity.selectchat.SelectChatActivity";
    private static final String LINE_SELECT_CHAT_ACTIVITY_8_0_0 = "jp.naver.line.android.activity.selectchat.SelectChatActivityLaunchActivity";
    private static final String LINE_SELECT_CHAT_ACTIVITY_11_1_0 = "com.linecorp.line.share.common.view.FullPickerLaunchActivity";

    /**
     * This suffix is appended to the host app's package name to form the FileProvider authority
     * for shared images; for example, package a.b gives a.b.line.provider.
     */
    private static final String LINE_FILE_PROVIDER = ".line.provider";

    public LineFriend(String seqID) {
        INTLLog.i("[ " + seqID + "]  Line Friend initialize start "  );

    }

    /**
     * Share is not supported for Line; always reports not supported.
     * @param shareInfo share parameters
     */
    @Override
    public void share(final INTLBaseParams baseParams, final INTLFriendReqInfo shareInfo) {
        INTLLog.i("[ " + baseParams.seq_id_ + " ] Line share is not support, with args reqInfo : " + shareInfo.toString());
        INTLResult shareResult = new INTLResult(baseParams.method_id_, 7);
        IT.onPluginRetCallback(201, shareResult, baseParams.seq_id_);
    }

    @Override
    public void sendMessage(final INTLBaseParams baseParams, final INTLFriendReqInfo shareInfo) {
        INTLLog.i("[ " + baseParams.seq_id_ + " ] Line sendMessage with args reqInfo : " + shareInfo.toString() );
        final String seqID = baseParams.seq_id_;

        // Both the version lookup and starting the chooser need the activity, so a missing
        // activity fails with code 11 before any type is checked.
        if (INTLSDK.getActivity() == null) {
            IT.onPluginRetCallback(201, new INTLResult(baseParams.method_id_, 11,-1,"ActivityCached or reqInfo is null"), seqID);
            INTLLog.e("[ " + seqID + " ] Line sendMessage fail, ActivityCached or reqInfo is null");
            return;
        }

        // Only type 10000 (text) and type 10002 (image) reach sendToLine, and each needs its own
        // field to be non-empty or it fails with code 11. Any other type gets code 7.
        switch (shareInfo.type_) {
            case 10000: {
                if (EmptyUtils.isEmpty(shareInfo.description_)) {
                    IT.onPluginRetCallback(201, new INTLResult(baseParams.method_id_, 11,-1,""), seqID);
                    INTLLog.e("[ " + seqID + " ] Line sendMessage text failed, reqInfo.desc is null");
                    return;
                }
                break;
            }
            case 10002: {
                if (EmptyUtils.isEmpty(shareInfo.image_path_)) {
                    IT.onPluginRetCallback(201, new INTLResult(baseParams.method_id_,  11,-1,""), seqID);
                    INTLLog.e("[ " + seqID + " ] Line sendMessage image failed, reqInfo.imagePath is null");
                    return;
                }
                break;
            }
            default: {
                INTLResult result = new INTLResult(baseParams.method_id_, 7 ,-1,"");
                IT.onPluginRetCallback(201, result, seqID);
                INTLLog.w("[ " + seqID + " ] Line sendMessage type not support " + shareInfo.type_);
                return;
            }
        }

        sendToLine(shareInfo, seqID, 201, baseParams.method_id_);
    }

    @Override
    public void queryFriends(INTLBaseParams baseParams, int start, int count, boolean include_except) {
        INTLLog.e("[ " + baseParams.seq_id_ + " ] not support queryFriends" );
        INTLFriendResult friendResult = null;
        try {
            // The result is built from an empty JSON object and given code 7, the message looked
            // up for that code, and the caller's method ID. If construction throws, friendResult
            // stays null and is still passed on.
            friendResult = new INTLFriendResult(new JSONObject());
            friendResult.ret_code_ = 7;
            friendResult.ret_msg_ = IT.getRetMsg(friendResult.ret_code_);
            friendResult.method_id_ = baseParams.method_id_;
        }
        catch (JSONException e) {
            INTLLog.e("[ " + baseParams.seq_id_ + " ] queryFriends json exception");
        }
        IT.onPluginRetCallback(202, friendResult, baseParams.seq_id_);
    }

    /**
     * observerID and methodID are only carried into the results. An image send finishes inside the
     * bitmap callback, possibly after this method has returned.
     */
    private void sendToLine(final INTLFriendReqInfo reqInfo, final String seqID, final int observerID, final int methodID) {
        INTLLog.i("[ " + seqID + " ] sendToLine is start with observerID : " + observerID + ", info : " + reqInfo.toString());
        // A null component means Line is missing or its version could not be read; this is
        // reported with code 15 before any intent is built.
        ComponentName componentName = getLineComponentName(seqID);
        if(componentName == null) {
            IT.onPluginRetCallback(observerID, new INTLResult(methodID, 15, -1,""), seqID);
            INTLLog.w("[ " + seqID + " ] Line sendMessage image failed, need Line app installed");
            return;
        }

        INTLLog.i("["+ seqID+"] line component name : " + componentName);
        final Intent intent = new Intent();
        // The URI grants let Line open the content URI that the image path puts into the stream
        // extra. The intent is built once here and then filled in per type.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setAction(Intent.ACTION_SEND);
        intent.setComponent(componentName);
        switch (reqInfo.type_) {
            case 10002: {
                // The intent is final so that this callback, which may run after sendToLine
                // returns, can still fill it in and start it.
                IT.queryBitmap(new INTLInnerCallback<HashMap<String, Bitmap>>(seqID) {
                    @Override
                    public void onNotify(HashMap<String, Bitmap> imageMap) {
                        Bitmap targetBitmap = null;
                        // The map is keyed by the requested image path, so a missing map or no
                        // bitmap under that path fails with code 11.
                        if (EmptyUtils.isEmpty(imageMap) || (imageMap.get(reqInfo.image_path_) == null)) {
                            INTLLog.e("[ " + seqID + " ] failed to deal image:" + reqInfo.image_path_);
                            IT.onPluginRetCallback(observerID, new INTLResult(methodID, 11, -1,"failed to deal image"), seqID);
                            return;
                        }
                        FileOutputStream out = null;
                        try {
                            targetBitmap = imageMap.get(reqInfo.image_path_);
                            // From here on, each failure reports code 3 with its own message: no
                            // storage directory, compress returning false, or any thrown
                            // exception.
                            File imagePathToSave = IT.getStoragePath(INTLSDK.getActivity(), "line-share");

                            if (imagePathToSave == null) {
                                INTLLog.e("[ " + seqID + " ] failed to save image : " + reqInfo.image_path_);
                                IT.onPluginRetCallback(observerID, new INTLResult(methodID, 3, -1,"failed to save image"), seqID);
                                return;
                            }

                            // The file is named by the current time in milliseconds, so repeated
                            // sends get distinct names unless two fall in the same millisecond.
                            long timeline = System.currentTimeMillis();
                            File file = new File(imagePathToSave, timeline + ".png");
                            out = new FileOutputStream(file);
                            //Write to Disk
                            if (!targetBitmap.compress(Bitmap.CompressFormat.PNG , 100, out)) {
                                INTLLog.e("[ " + seqID + " ] save bitmap fail");
                                IT.onPluginRetCallback(observerID, new INTLResult(methodID, 3, -1,"save bitmap fail"), seqID);
                                return;
                            }

                            final Uri uri;
                            // From M on, the file is exposed through FileProvider under the
                            // package-based authority, which needs a provider with that authority
                            // declared for the app.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                String PROVIDER = INTLSDK.getActivity().getApplication().getPackageName() + LINE_FILE_PROVIDER;
                                INTLLog.i("[ " + seqID + " ] providerAuth path : " + PROVIDER);
                                uri = FileProvider.getUriForFile(INTLSDK.getActivity(), PROVIDER, file);
                            } else {
                                // Below M a file URI is used.
                                uri = Uri.fromFile(file);
                            }

                            intent.putExtra(Intent.EXTRA_STREAM, uri);
                            intent.setType("image/*");
                            INTLLog.i("[ " + seqID + " ] Line send with image success");
                            INTLSDK.getActivity().startActivity(Intent.createChooser(intent, "SendToLine"));
                            // Code 0 means the chooser was started, not that Line finished
                            // sending.
                            IT.onPluginRetCallback(observerID, new INTLResult(methodID, 0, -1,""), seqID);
                            return;
                        } catch (Exception e) {
                            INTLLog.e("[ " + seqID + " ] compress bitmap fail : " + e.getMessage());
                            IT.onPluginRetCallback(observerID, new INTLResult(methodID, 3, -1,"compress bitmap fail"), seqID);
                        } finally {
                            try {
                                if (out != null) {
                                    out.close();
                                }
                            } catch (Exception e) {
                                INTLLog.e("[ " + seqID + " ] close output stream error : " + e.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onResult(INTLResult result) {
                        INTLLog.i("[ " + seqID + " ] queryBitmap onResult : " + result.toString());
                        result.method_id_ = methodID;
                        IT.onPluginRetCallback(observerID, result, seqID);
                    }
                }, reqInfo.image_path_);
                break;
            }
            // Text is sent as plain text, with the title as subject and the description as body;
            // no file or URI is involved.
            case 10000: {
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, reqInfo.title_);
                intent.putExtra(Intent.EXTRA_TEXT, reqInfo.description_);
                INTLSDK.getActivity().startActivity(Intent.createChooser(intent, "SendToLine"));
                INTLLog.i("[ " + seqID + " ] Line send with text success");
                IT.onPluginRetCallback(observerID, new INTLResult(methodID, 0, -1,""), seqID);
                break;
            }
            default: {
                INTLLog.e("[ " + seqID + " ] ,no support for Line sendMessage type : " + reqInfo.type_);
                IT.onPluginRetCallback(observerID, new INTLResult(methodID, 7), seqID);
                break;
            }
        }
    }

    /**
     * Maps the installed Line version to a target component. For example, 11.0.3 gives major 11
     * and minor 0, so the 8.0.0 activity; 11.1.0 or 12.5 gives the 11.1.0 activity; and 7.9 gives
     * the oldest one.
     */
    private ComponentName getLineComponentName(String seqID) {
        try {
            PackageManager pm = INTLSDK.getActivity().getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(LINE_PACKAGE_NAME, 0);
            if(packageInfo != null) {
                String versionName = packageInfo.versionName;
                INTLLog.i("[ " + seqID + " ] Line APP Version is : " + versionName);
                String[] versionParts = versionName.split("\\.");
                if(versionParts.length == 0) {
                    return null;
                }
                // A non-numeric part throws NumberFormatException, as does a null version name
                // throw NullPointerException; both are caught below, and the method returns null.
                int major = Integer.parseInt(versionParts[0]);
                if(major < 8) {
                    return new ComponentName(LINE_PACKAGE_NAME, LINE_SELECT_CHAT_ACTIVITY_0);
                } else if(major > 11) {
                    return new ComponentName(LINE_PACKAGE_NAME, LINE_SELECT_CHAT_ACTIVITY_11_1_0);
                } else if(major == 11) {
                    // A major of 11 with no minor part cannot be placed on either side of 11.1, so
                    // null is returned.
                    if(versionParts.length <= 1) {
                        return null;
                    }
                    int secondVersion = Integer.parseInt(versionParts[1]);
                    return secondVersion >= 1 ? new ComponentName(LINE_PACKAGE_NAME, LINE_SELECT_CHAT_ACTIVITY_11_1_0)
                            : new ComponentName(LINE_PACKAGE_NAME, LINE_SELECT_CHAT_ACTIVITY_8_0_0);
                } else {
                    return new ComponentName(LINE_PACKAGE_NAME, LINE_SELECT_CHAT_ACTIVITY_8_0_0);
                }
            } else {
                INTLLog.e("[ " + seqID + " ] PackageInfo is null! ");
            }
        } catch (PackageManager.NameNotFoundException e) {
            INTLLog.e("[" + seqID + "] getLineComponentName "+ LINE_PACKAGE_NAME +" NameNotFoundException : " + e.getMessage());
        } catch (Exception e) {
            INTLLog.e("[" + seqID + "] getLineComponentName catch exception : " + e.getMessage());
        }
        return null;
    }

    @Override
    public boolean isBackendSupported(INTLBaseParams baseParams, int unUsed) {
        return false;
    }

    @Override
    public boolean needChannelUid(INTLBaseParams baseParams, INTLFriendReqInfo reqInfo) {
        return false;
    }
}
