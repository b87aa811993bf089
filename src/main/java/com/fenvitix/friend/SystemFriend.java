/*
 * Shares text, links and an optional image through the Android system share chooser, and answers
 * the other friend operations with fixed results. share checks for a current activity and fills
 * one SystemShareData according to the request type. It then hands the data to openShareSheet,
 * either directly or, for the image type, after IT.queryBitmap has delivered the bitmap, which
 * getFileUri saves to a local file and turns into a Uri. Every outcome, success or error, is
 * reported through IT.onPluginRetCallback with the request's sequence id, so callers learn the
 * result only through that callback and not from a return value.
 */
package com.fenvitix.friend;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.api.INTLResult;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.friend.INTLFriendReqInfo;
import com.fenvitix.core.INTLInnerCallback;
import com.fenvitix.core.INTLMethodID;
import com.fenvitix.core.friend.FriendInterface;
import com.fenvitix.foundation.EmptyUtils;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;

import java.io.File;
import java.util.HashMap;

public class SystemFriend implements FriendInterface {
    public static final String INTL_SYSTEM_CHANNEL = "System";
    public static final String INTL_SYSTEM_PLUGIN = "INTLSystem";

    private final String SYSTEM_SHARE_DIRECTORY = "system_share";
    private final String SYSTEM_SHARE_FILE = "image";
    private final int IMAGE_COMPRESSION_QUALITY = 100;
    /**
     * Built from the current activity's package name when the object is constructed, so for a
     * package a.b the authority is a.b.system.provider. FileProvider.getUriForFile needs a
     * provider declared with exactly this authority.
     */
    private final String SYSTEM_PROVIDER_AUTH = INTLSDK.getActivityCur().getPackageName() + ".system.provider";

    /**
     * Logs and reports the plugin under the System channel; seq_id only tags the log line and the
     * report.
     */
    public SystemFriend(String seq_id) {
        INTLLog.i(String.format("[%s] SystemFriend init", seq_id));
        IT.reportPlugin(INTL_SYSTEM_PLUGIN, "1.16.02.001", INTL_SYSTEM_CHANNEL, "", seq_id);
    }

    @Override
    public void share(INTLBaseParams base_params, INTLFriendReqInfo reqInfo) {
        final String seq_id_ = base_params.seq_id_;
        final int method_id_ = base_params.method_id_;
        INTLLog.i(String.format("[%s] with args reqInfo : %s", seq_id_, reqInfo.toString()));

        // Checked before any data is built, because getFileUri and openShareSheet use the current
        // activity to save the image and to start the chooser. A missing activity ends the call
        // with codes -1/-1 and no sheet.
        if (INTLSDK.getActivityCur() == null) {
            String errMsg = "Activity is null";
            INTLLog.e(String.format("[%s] activity is null", seq_id_));

            INTLResult result =
                    new INTLResult(method_id_, -1, -1,
                            errMsg);
            IT.onPluginRetCallback(201, result, seq_id_);
            return;
        }

        // One SystemShareData collects everything for this request. The helpers add to it in call
        // order, so for the text-and-link types the description line comes before the link line.
        SystemShareData data = new SystemShareData();

        // Only the three types below are handled; any other type gets result code 7 on observer
        // 201, and nothing is opened.
        switch (reqInfo.type_) {
            case 10000:  //* Share with text *//
                addTextToShare(data, reqInfo, seq_id_);
                openShareSheet(data, 201, method_id_, seq_id_);
                break;
            case 10001: //* Share with Text and Link *//
                addTextToShare(data, reqInfo, seq_id_);
                addLinkToShare(data, reqInfo, seq_id_);
                openShareSheet(data, 201, method_id_, seq_id_);
                break;
            case 10002: //* Share with Text, Link and Image *//
                addTextToShare(data, reqInfo, seq_id_);
                addLinkToShare(data, reqInfo, seq_id_);
                // Unlike the other two cases, the sheet is opened by shareWithImage itself,
                // possibly later, once the bitmap query answers.
                shareWithImage(data, reqInfo, 201, method_id_, seq_id_);
                break;
            default:
                INTLLog.e(String.format("[%s], no support for system share type : %d", base_params.seq_id_,
                        reqInfo.type_));

                INTLResult result =
                        new INTLResult(base_params.method_id_, 7);
                IT.onPluginRetCallback(201, result, base_params.seq_id_);
        }
    }

    @Override
    public void queryFriends(INTLBaseParams base_params, int skipIndex, int numOfFriendsToQuery,
            boolean isFullUpdate) {
        // Does no work and reports result code 7 at once. Unlike the other methods, it uses the
        // fixed friend-query method id and observer 202 rather than the caller's method id and
        // 201.
        INTLLog.e(String.format("[%s], no support for sendMessage", base_params.seq_id_));

        INTLResult result =
                new INTLResult(INTLMethodID.INTL_METHOD_ID_FRIEND_QUERY_FRIENDS,
                        7);
        IT.onPluginRetCallback(202, result, base_params.seq_id_);
    }

    @Override
    public void sendMessage(INTLBaseParams base_params, INTLFriendReqInfo reqInfo) {
        INTLLog.e(String.format("[%s], no support for sendMessage", base_params.seq_id_));

        INTLResult result =
                new INTLResult(base_params.method_id_, 7);
        IT.onPluginRetCallback(201, result, base_params.seq_id_);
    }

    /**
     * Both capability checks answer false for any input.
     */
    @Override
    public boolean needChannelUid(INTLBaseParams baseParams, INTLFriendReqInfo reqInfo) {
        return false;
    }

    @Override
    public boolean isBackendSupported(INTLBaseParams baseParams, int supportFlag) {
        return false;
    }

    /**
     * A description that EmptyUtils counts as empty is only logged, so the share can still go
     * ahead with just a link or an image. If nothing at all is added, openShareSheet reports the
     * empty case.
     */
    private void addTextToShare(SystemShareData data, INTLFriendReqInfo reqInfo, String seq_id_) {
        String text = reqInfo.description_;
        if (EmptyUtils.isNonEmpty(text)) {
            data.setText(text);
        } else {
            INTLLog.w(String.format("[%s] reqInfo.description_ is empty", seq_id_));
        }
    }

    /**
     * Same rule as addTextToShare: an empty link is logged and skipped, and nothing else changes.
     */
    private void addLinkToShare(SystemShareData data, INTLFriendReqInfo reqInfo, String seq_id_) {
        String url = reqInfo.link_;
        if (EmptyUtils.isNonEmpty(url)) {
            data.setLink(url);
        } else {
            INTLLog.w(String.format("[%s] reqInfo.link_ is empty", seq_id_));
        }
    }

    /**
     * With no image path, the sheet opens at once with only the text and link. Otherwise the
     * bitmap is fetched through IT.queryBitmap, keyed by the path, and the sheet is opened from
     * its callbacks whether or not an image could be attached, so a failed image load still shares
     * the text.
     */
    private void shareWithImage(final SystemShareData data, INTLFriendReqInfo reqInfo, final int observerID,
            final int methodID, final String seqID) {
        final String imagePath = reqInfo.image_path_;

        if (EmptyUtils.isEmpty(imagePath)) {
            INTLLog.w(String.format("[%s] reqInfo.image_path_ is empty", seqID));
            openShareSheet(data, observerID, methodID, seqID);
            return;
        }

        // Both callbacks open the sheet: onNotify after trying to attach the image, and onResult
        // with whatever the data already holds.
        IT.queryBitmap(new INTLInnerCallback<HashMap<String, Bitmap>>() {
            @Override
            public void onNotify(HashMap<String, Bitmap> bitmaps) {
                if (EmptyUtils.isEmpty(bitmaps)) {
                    INTLLog.w(String.format("[%s] query bitmap onNotify has empty result", seqID));
                } else {
                    // The map is looked up by the same path that was requested; a missing entry
                    // gives null, which getFileUri turns down.
                    Bitmap bitmap = bitmaps.get(imagePath);
                    Uri fileUri = getFileUri(bitmap, seqID);

                    if (fileUri == null) {
                        INTLLog.w(String.format("[%s] fail to create image Uri", seqID));
                    } else {
                        data.setImage(fileUri);
                    }
                }

                openShareSheet(data, observerID, methodID, seqID);
            }

            @Override
            public void onResult(INTLResult result) {
                INTLLog.i(String.format("[ %s ] queryBitmap onResult: %s", seqID, result.toString()));

                openShareSheet(data, observerID, methodID, seqID);
            }
        }, imagePath);
    }

    /**
     * Returns null for a null or recycled bitmap, so the caller shares without an image. Otherwise
     * the bitmap is written through IT.saveBitmapToLocal into the system_share directory under the
     * name image at quality 100.
     */
    private Uri getFileUri(Bitmap bitmap, String seqID) {
        if (bitmap == null || bitmap.isRecycled()) {
            INTLLog.w(String.format("[%s] saveBitmapToFile invalid bitmap", seqID));
            return null;
        }

        File file = IT.saveBitmapToLocal(INTLSDK.getActivityCur(), bitmap, SYSTEM_SHARE_DIRECTORY, SYSTEM_SHARE_FILE,
                IMAGE_COMPRESSION_QUALITY);

        Uri fileUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            INTLLog.i(String.format("[ %s ] providerAuth path : %s", seqID, SYSTEM_PROVIDER_AUTH));
            fileUri = FileProvider.getUriForFile(INTLSDK.getActivityCur(), SYSTEM_PROVIDER_AUTH, file);
        } else {
            fileUri = Uri.fromFile(file);
        }

        return fileUri;
    }

    /**
     * Empty data, meaning no text and no image, ends with result code 11 on observer 201 and no
     * chooser. Otherwise a single ACTION_SEND intent carries all the text lines joined by
     * newlines, so description Hi and link u give "Hi\nu". The image goes in as a stream when
     * present, and the MIME type and chooser title come from the data.
     */
    private void openShareSheet(SystemShareData data, int observerID, int methodID, String seqID) {
        if (data.isEmpty()) {
            String errorMessage = "no data to share";
            INTLLog.e(String.format("[%s] : %s", seqID, errorMessage));

            INTLResult result = new INTLResult(methodID, 11);
            IT.onPluginRetCallback(201, result, seqID);
            return;
        }

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType(data.getShareType());
        intent.putExtra(Intent.EXTRA_TEXT, TextUtils.join("\n", data.getTexts()));

        if (data.getImage() != null) {
            intent.putExtra(Intent.EXTRA_STREAM, data.getImage());
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);  // temp permission for receiving app to read this
            // file
        }

        Intent shareIntent = Intent.createChooser(intent, data.getTitle());
        INTLSDK.getActivityCur().startActivity(shareIntent);

        // Code 0 is reported as soon as the chooser is started; whether the user actually
        // completes a share is not observed.
        IT.onPluginRetCallback(observerID, new INTLResult(methodID, 0), seqID);
    }
}
