/*
 * Connects the SDK's friend interface to Facebook dialogs and gaming uploaders. share and
 * sendMessage pick a path from reqInfo.type_ (10001 link, 10002 image, 10003 invite, 10004 video)
 * and from the "mode" value in extra_json_. They then build content and show a ShareDialog,
 * MessageDialog, GameRequestDialog or FriendFinderDialog, or upload the media instead. Every
 * outcome, including validation failures, is reported asynchronously through
 * IT.onPluginRetCallback tagged with the request's seq_id. All dialogs register on the one
 * CallbackManager made in the constructor, and each is shown only after registering and queuing a
 * FacebookLifeCycleObserver handler that forwards the next activity result to that manager.
 */
package com.fenvitix.friend;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.gamingservices.FriendFinderDialog;
import com.facebook.gamingservices.GameRequestDialog;
import com.facebook.gamingservices.GamingImageUploader;
import com.facebook.gamingservices.GamingVideoUploader;
import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.MessageDialog;
import com.facebook.share.widget.ShareDialog;
import com.fenvitix.FacebookLifeCycleObserver;
import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.api.INTLResult;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.friend.INTLFriendReqInfo;
import com.fenvitix.api.friend.INTLFriendResult;
import com.fenvitix.api.tool.INTLTools;
import com.fenvitix.common.FacebookUtil;
import com.fenvitix.core.INTLInnerCallback;
import com.fenvitix.core.INTLMethodID;
import com.fenvitix.core.friend.FriendInterface;
import com.fenvitix.core.interfaces.IActivityEventHandler;
import com.fenvitix.foundation.EmptyUtils;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Facebook 关系链
 */
@SuppressWarnings("unused")
public class FacebookFriend implements FriendInterface {
    /**
     * Tag for the init log in the constructor and the report type passed to IT.reportLog after an
     * invite dialog is shown.
     */
    private final String FACEBOOK_FRIEND_REPORT_TYPE = "FacebookFriend";
    /**
     * Package checked with INTLTools.isAppInstalled before classic image and video shares under
     * the native friend-share method id.
     */
    private final String FB_PACKAGE_NAME = "com.facebook.katana";
    /**
     * Package checked before a link is sent under the native friend send-message method id.
     */
    private final String MESSENGER_PACKAGE_NAME = "com.facebook.orca";

    /**
     * Application context taken from the current activity at construction and used only for the
     * app-installed checks; the dialogs themselves are built on a live activity instead.
     */
    private Context mCurCtx = null;

    /**
     * Shared by every dialog this class registers; it only delivers results once the handler
     * queued by addFBFriendCallBackToMessageQueue feeds it the activity result.
     */
    private CallbackManager mCallbackManager = null;
    /**
     * Keys read from reqInfo.extra_json_ for invites: when inviteType equals batch, userList
     * supplies explicit recipients, e.g. {"inviteType":"batch","userList":["111","222"]}.
     */
    private final String FACEBOOK_INVITE_TYPE = "inviteType";
    private final String FACEBOOK_INVITE_BATCH = "batch";
    private final String FACEBOOK_INVITE_USER_LIST = "userList";
    /**
     * Key under which the invite success result lists the chosen recipients in its extra_json_.
     */
    private final String FACEBOOK_INVITE_RESULT_PEOPLE_JSON_NAME = "RequestRecipients";
    /**
     * extra_json_ key holding an array of ids to tag on a classic friend share.
     */
    private final String FACEBOOK_TAGGABLE_PEOPLE_LIST = "friends";

    /**
     * Invite mode values read from extra_json_ by sendMessage for type 10003.
     */
    private final String FACEBOOK_INVITE_MODE_KEY = "mode";
    private final int FACEBOOK_INVITE_CLASSIC = 0;
    private final int FACEBOOK_INVITE_PLAYER_FINDER = 1;

    /**
     * Same "mode" key as for invites, read by share for types 10002 and 10004: value 1 routes to
     * the gaming media uploaders, anything else to the classic share dialog.
     */
    private final String FACEBOOK_SHARE_MODE_KEY = "mode";
    private final int FACEBOOK_SHARE_CLASSIC = 0;
    private final int FACEBOOK_SHARE_FOR_GAMING = 1;

    /**
     * Reads the application context from INTLSDK.getActivityCur(), so a current activity must
     * exist when the plugin is constructed; FacebookUtil.initialize runs before the
     * CallbackManager is created.
     */
    public FacebookFriend(String tag_id) {
        INTLLog.i("[" + tag_id + "] " + FACEBOOK_FRIEND_REPORT_TYPE + " init");
        this.mCurCtx = INTLSDK.getActivityCur().getApplicationContext();
        FacebookUtil.initialize(tag_id);
        if (mCallbackManager == null) {
            mCallbackManager = CallbackManager.Factory.create();
        }
    }

    /**
     * Always answers with return code 7 on observer 202 and the query-friends method id, ignoring
     * start, count and refresh; the message text comes from IT.getRetMsg.
     */
    @Override
    public void queryFriends(INTLBaseParams baseParams, int start, int count, boolean refresh) {
        INTLLog.w("[" + baseParams.seq_id_
                + "] queryFriends is backend interface, it should not execute here");
        INTLFriendResult dummyResult = new INTLFriendResult();
        dummyResult.ret_code_ = 7;
        dummyResult.ret_msg_ = IT.getRetMsg(dummyResult.ret_code_);
        dummyResult.method_id_ = INTLMethodID.INTL_METHOD_ID_FRIEND_QUERY_FRIENDS;
        IT.onPluginRetCallback(202, dummyResult, baseParams.seq_id_);
    }

    /**
     * Dispatches on reqInfo.type_ and forwards baseParams.method_id_ rather than a fixed id, so
     * sendOrShareLinkOrIMG chooses the dialog from the caller's method id; a webview share id, for
     * example, still gets a ShareDialog.
     */
    @Override
    public void share(INTLBaseParams baseParams, INTLFriendReqInfo reqInfo) {
        INTLLog.i("[" + baseParams.seq_id_ + "] with args reqInfo : " + reqInfo.toString());
        switch (reqInfo.type_) {
            case 10001:
                sendOrShareLinkOrIMG(baseParams.method_id_, reqInfo, baseParams.seq_id_, 201);
                break;
            case 10002:
            case 10004:
                // Only images and videos have a gaming path; links always use the classic dialog.
                if (IT.getJsonInt(reqInfo.extra_json_, FACEBOOK_SHARE_MODE_KEY) == FACEBOOK_SHARE_FOR_GAMING) {
                    shareImgOrVideoForGaming(baseParams, reqInfo);
                } else {
                    sendOrShareLinkOrIMG(baseParams.method_id_, reqInfo, baseParams.seq_id_, 201);
                }
                break;
            default:
                INTLLog.w("[" + baseParams.seq_id_ + "] ,no support for facebook share type : " + reqInfo.type_);
                // Unsupported types such as 10003 get code 7 here; invites are reached only
                // through sendMessage.
                IT.onPluginRetCallback(201, new INTLResult(INTLMethodID.INTL_METHOD_ID_FRIEND_SHARE, 7), baseParams.seq_id_);
                break;
        }
    }


    /**
     * Accepts links (10001, shown in the Messenger dialog when the method id is a send-message id)
     * and invites (10003); images and videos fall to the default branch with code 7.
     */
    @Override
    public void sendMessage(INTLBaseParams baseParams, INTLFriendReqInfo reqInfo) {
        INTLLog.i("[" + baseParams.seq_id_ + "] with args reqInfo : " + reqInfo.toString());
        switch (reqInfo.type_) {
            case 10001:
                sendOrShareLinkOrIMG(baseParams.method_id_, reqInfo, baseParams.seq_id_, 201);
                break;
            case 10003:
                // Mode 1 opens the friend finder, which uses nothing from reqInfo; any other value
                // goes to the classic invite, which needs a title and description.
                if (IT.getJsonInt(reqInfo.extra_json_, FACEBOOK_INVITE_MODE_KEY) == FACEBOOK_INVITE_PLAYER_FINDER) {
                    playerFinder(baseParams);
                } else {
                    invite(baseParams, reqInfo);
                }
                break;
            default:
                INTLLog.w("[ " + baseParams.seq_id_ + " ] no support for facebook sendMessage type : " + reqInfo.type_);
                IT.onPluginRetCallback(201, new INTLResult(INTLMethodID.INTL_METHOD_ID_FRIEND_SEND_MESSAGE, 7), baseParams.seq_id_);
                break;
        }
    }

    /**
     * This channel needs neither a channel uid nor backend support; both checks return false
     * unconditionally.
     */
    @Override
    public boolean needChannelUid(INTLBaseParams baseParams, INTLFriendReqInfo reqInfo) {
        return false;
    }

    @Override
    public boolean isBackendSupported(INTLBaseParams baseParams, int method_id) {
        return false;
    }

    /**
     * Facebook分享逻辑
     *
     * @param method_id       分享的方法
     * @param reqInfo         分享的数据
     * @param seq_id          任务通信id，跟进参数回调通知
     * @param observerCallBack 任务回调通知
     */
    private void sendOrShareLinkOrIMG(final int method_id, INTLFriendReqInfo reqInfo, final String seq_id, final int observerCallBack) {
        // Works in two stages: createFacebookLinkOrImageContent builds the content, possibly after
        // an asynchronous bitmap lookup, then the onNotify below picks and shows the dialog; any
        // failure from the first stage arrives through onResult instead.
        INTLLog.i("[" + seq_id + "] with args methodID : " + method_id + ", reqInfo : " + reqInfo);
        createFacebookLinkOrImageContent(method_id, reqInfo, seq_id, new INTLInnerCallback<ShareContent>() {
            @Override
            public void onNotify(ShareContent shareContent) {
                // Guard in case content creation notifies without content; reported as code 3 for
                // both codes.
                if (shareContent == null) {
                    INTLLog.w("[" + method_id + "] the shareContent is null, please check !");
                    IT.onPluginRetCallback(observerCallBack, new INTLResult(method_id,
                            3, 3,
                            "the shareContent is null, please check !"), seq_id);
                    return;
                }

                //判断使用ShareDialog或者MessageDialog
                FacebookDialogBase<ShareContent, Sharer.Result> shareDialog;
                // Send-message ids (native or webview) use MessageDialog, share ids (native,
                // webview JS or toolbar) use ShareDialog; any other id ends here with code 7 and
                // nothing is shown.
                switch (method_id) {
                    case INTLMethodID.INTL_METHOD_ID_FRIEND_SEND_MESSAGE:
                    case INTLMethodID.INTL_METHOD_ID_WEBVIEW_JS_SEND_MESSAGE:
                        shareDialog = new MessageDialog(INTLSDK.getActivityCur());
                        break;
                    case INTLMethodID.INTL_METHOD_ID_FRIEND_SHARE:
                    case INTLMethodID.INTL_METHOD_ID_WEBVIEW_JS_SHARE:
                    case INTLMethodID.INTL_METHOD_ID_WEBVIEW_TOOLBAR_SHARE:
                        shareDialog = new ShareDialog(INTLSDK.getActivityCur());
                        break;
                    default:
                        INTLLog.w("[" + seq_id + "] sendOrShareLinkOrIMG not support methodID : " + method_id);
                        IT.onPluginRetCallback(observerCallBack, new INTLResult(method_id,
                                7, 7,
                                "sendOrShareLinkOrIMG not support methodID: " + method_id), seq_id);
                        return;
                }
                // The callback must be on the shared CallbackManager before showing, or the
                // forwarded activity result would reach no listener.
                shareDialog.registerCallback(mCallbackManager, new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        INTLLog.i("[" + seq_id + "] sendOrShareLinkOrIMG methodID : " + method_id + " , onSuccess called, result :  " + result.toString());
                        // Success reports 0 for both codes; the Sharer.Result content is only
                        // logged.
                        IT.onPluginRetCallback(observerCallBack, new INTLResult(method_id, 0, 0), seq_id);
                    }

                    @Override
                    public void onCancel() {
                        INTLLog.i("[" + seq_id + "] sendOrShareLinkOrIMG methodID : " + method_id + " , onCancel called");
                        // Cancel is code 2 with its text looked up through IT.getRetMsg, unlike
                        // success and error, which set codes directly.
                        INTLResult result = new INTLResult(method_id, 2);
                        result.ret_msg_ = IT.getRetMsg(result.ret_code_);
                        IT.onPluginRetCallback(observerCallBack, result, seq_id);
                    }

                    @Override
                    public void onError(FacebookException error) {
                        INTLLog.i("[" + seq_id + "] sendOrShareLinkOrIMG methodID : " + method_id + " , onError called, error : " + error.toString());
                        // Errors carry 9999 as return code and -1 as third code, with the Facebook
                        // exception's message.
                        IT.onPluginRetCallback(observerCallBack, new INTLResult(method_id, 9999, -1, error.getMessage()), seq_id);
                    }
                });
                // canShow is checked against the built content, so a dialog that cannot render
                // this content reports 9999 instead of being shown.
                if (shareDialog.canShow(shareContent)) {

                    // Queued just before show so the dialog's activity result reaches
                    // mCallbackManager; nothing is queued when the dialog cannot show.
                    addFBFriendCallBackToMessageQueue(seq_id);

                    shareDialog.show(shareContent);
                } else {
                    INTLLog.w("[" + seq_id + "] facebook share or send dialog can not show now");
                    IT.onPluginRetCallback(observerCallBack, new INTLResult(method_id,
                            9999, -1,
                            "share or send dialog can not show now"), seq_id);
                }
            }

            @Override
            public void onResult(INTLResult result) {
                // Content-creation failures (missing link or path, bitmap lookup errors,
                // unsupported type) pass through unchanged on the same observer.
                INTLLog.w("[" + seq_id + "] INTLInnerCallback onResult : " + result);
                IT.onPluginRetCallback(observerCallBack, result, seq_id);
            }
        });
    }

    /**
     * Facebook分享逻辑的具体实现
     *
     * @param method_id 分享的方法
     * @param reqInfo   分享的数据
     * @param seq_id    任务通信ID
     * @param callback  任务回调通知
     */
    private void createFacebookLinkOrImageContent(final int method_id,
                                                  final INTLFriendReqInfo reqInfo,
                                                  final String seq_id,
                                                  final INTLInnerCallback<ShareContent> callback) {
        // Each branch ends in callback.onNotify with content or callback.onResult with an error.
        // The exception is the app-installed checks, which report straight to observer 201 and
        // return without touching the callback.
        INTLLog.i("[" + seq_id + "] with args methodID : " + method_id + ", reqInfo : " + reqInfo);
        //通过reqInfo.type_的值来明确需要处理的分享或发送策略
        if (reqInfo.type_ == 10001) {
            //分享或发送链接
            if (EmptyUtils.isNonEmpty(reqInfo.link_)) {
                // Link sends under the native send-message id require the Messenger app; failure
                // is code 15 with third code -1. Webview send ids skip this check.
                if (method_id == INTLMethodID.INTL_METHOD_ID_FRIEND_SEND_MESSAGE &&
                        !INTLTools.isAppInstalled(mCurCtx, MESSENGER_PACKAGE_NAME)) {
                    INTLLog.w("[" + seq_id + "] need Messenger installed or login!");
                    IT.onPluginRetCallback(201, new INTLResult(
                            method_id, 15, -1, "need Messenger installed or login!"), seq_id);
                    return;
                }
                ShareLinkContent.Builder curShareLinkContentBuilder = new ShareLinkContent.Builder();
                // Uri.parse does not validate the string, so a malformed link is not caught at
                // this point.
                curShareLinkContentBuilder.setContentUrl(Uri.parse(reqInfo.link_));
                //分享时设置好友标签
                if (method_id == INTLMethodID.INTL_METHOD_ID_FRIEND_SHARE) {
                    // Tags are added only for the native friend-share id, not for webview shares
                    // or sends.
                    setShareTaggablePeople(curShareLinkContentBuilder, reqInfo, seq_id);
                }
                ShareLinkContent shareLinkContent = curShareLinkContentBuilder.build();
                callback.onNotify(shareLinkContent);
            } else {
                INTLLog.w("[" + seq_id + "] the link is null when share/send link, please check!");
                callback.onResult(new INTLResult(method_id, 11,
                        11,
                        "the link is null when share/send link, please check!"));
            }
        } else if (reqInfo.type_ == 10002) {
            //判断图片地址是否为空
            if (EmptyUtils.isNonEmpty(reqInfo.image_path_)) {
                // Image shares under the native friend-share id require the Facebook app package;
                // sends and webview shares skip the check. The failure goes to observer 201
                // directly with code 15.
                if (method_id == INTLMethodID.INTL_METHOD_ID_FRIEND_SHARE &&
                        !INTLTools.isAppInstalled(mCurCtx, FB_PACKAGE_NAME)) {
                    INTLLog.w("[" + seq_id + "] need Messenger installed or login!");
                    IT.onPluginRetCallback(201, new INTLResult(
                            method_id, 15, -1, "need Messenger installed or login!"), seq_id);
                    return;
                }
                //分享或发送图片
                final SharePhotoContent.Builder builder = new SharePhotoContent.Builder();
                // Both builders are final so the asynchronous bitmap callback below can fill them.
                final SharePhoto.Builder photoBuilder = new SharePhoto.Builder();
                // The bitmap is looked up by path, and the result map is read back with
                // reqInfo.image_path_ as the key.
                IT.queryBitmap(new INTLInnerCallback<HashMap<String, Bitmap>>() {
                    @Override
                    public void onNotify(HashMap<String, Bitmap> bitmapMap) {
                        // Content is built only when the map holds a live bitmap for the path; an
                        // empty map, a missing entry or a recycled bitmap all become code 3 with
                        // third code -1.
                        if (!EmptyUtils.isEmpty(bitmapMap) &&
                                bitmapMap.get(reqInfo.image_path_) != null &&
                                !bitmapMap.get(reqInfo.image_path_).isRecycled()) {
                            photoBuilder.setBitmap(bitmapMap.get(reqInfo.image_path_));
                            // Marks the photo as user generated in the share content.
                            photoBuilder.setUserGenerated(true);
                            SharePhoto photo = photoBuilder.build();
                            builder.addPhoto(photo);
                            //分享时设置好友标签
                            if (method_id == INTLMethodID.INTL_METHOD_ID_FRIEND_SHARE) {
                                setShareTaggablePeople(builder, reqInfo, seq_id);
                            }
                            SharePhotoContent sharePhotoContent = builder.build();
                            callback.onNotify(sharePhotoContent);
                        } else {
                            INTLLog.w("[" + seq_id + "] query bitmap onNotify: can't find imagePath: " + reqInfo.image_path_);
                            callback.onResult(new INTLResult(method_id, 3,
                                    -1, "query bitmap onNotify, can't find imagePath : " + reqInfo.image_path_));
                        }
                    }

                    @Override
                    public void onResult(INTLResult result) {
                        INTLLog.w("[" + seq_id + "] query bitmap onResult, imagePath : " + reqInfo.image_path_
                                + ", message : " + result.third_msg_);
                        // Rewrites the method id so the error is attributed to this share or send
                        // rather than to the bitmap query.
                        result.method_id_ = method_id;
                        callback.onResult(result);
                    }
                }, reqInfo.image_path_);
            } else {
                INTLLog.w("[" + seq_id + "] the imagePath is null when share/send image, please check!");
                callback.onResult(new INTLResult(method_id, 11,
                        11,
                        "the imagePath is null when share/send image, please check!"));
            }
        } else if (reqInfo.type_ == 10004) {
            //视频
            if (EmptyUtils.isNonEmpty(reqInfo.media_path_)) {
                //判断应用是否安装Facebook
                if (method_id == INTLMethodID.INTL_METHOD_ID_FRIEND_SHARE &&
                        !INTLTools.isAppInstalled(mCurCtx, FB_PACKAGE_NAME)) {
                    INTLLog.w("[" + seq_id + "] need Messenger installed or login!");
                    IT.onPluginRetCallback(201, new INTLResult(
                            method_id, 15, -1, "need Messenger installed or login!"), seq_id);
                    return;
                }
                // The path is wrapped as a file Uri without checking that the file exists.
                File file = new File(reqInfo.media_path_);
                // Create a ShareVideo object pointing to the fileUri
                ShareVideo video = new ShareVideo.Builder()
                        .setLocalUrl(Uri.fromFile(file))
                        .build();

                // Only the video is set; no title or description from reqInfo is copied into the
                // video content.
                ShareVideoContent.Builder contentBuilder = new ShareVideoContent.Builder()
                        .setVideo(video);

                //分享时设置好友标签
                if (method_id == INTLMethodID.INTL_METHOD_ID_FRIEND_SHARE) {
                    setShareTaggablePeople(contentBuilder, reqInfo, seq_id);
                }

                ShareVideoContent content = contentBuilder.build();
                callback.onNotify(content);
            } else {
                INTLLog.w("[" + seq_id + "] the mediaPath is null when share/send video, please check!");
                callback.onResult(new INTLResult(method_id, 11,
                        11,
                        "the mediaPath is null when share/send video, please check!"));
            }
        } else {
            // Types other than 10001, 10002 and 10004 get code 7 for both codes.
            INTLLog.w("[" + seq_id + "] not support type : " + reqInfo.type_);
            callback.onResult(new INTLResult(method_id, 7,
                    7,
                    "not support type : " + reqInfo.type_));
        }
    }

    /**
     * 设置好友标签
     */
    private void setShareTaggablePeople(final ShareContent.Builder shareContentBuilder,
                                        final INTLFriendReqInfo reqInfo,
                                        final String seq_id) {
        // Tagging never fails the share: a missing friends key only logs, and a JSONException or
        // NullPointerException is caught and logged, leaving the builder untagged. Because
        // setPeopleIds runs after the whole loop, a bad element partway through also leaves no
        // tags at all; {"friends":["a","b"]} yields peopleIds [a, b].
        try {
            JSONObject obj = new JSONObject(reqInfo.extra_json_);
            if (obj.has(FACEBOOK_TAGGABLE_PEOPLE_LIST)) {
                JSONArray array = obj.getJSONArray(FACEBOOK_TAGGABLE_PEOPLE_LIST);
                List<String> peopleList = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    peopleList.add(array.getString(i));
                }
                shareContentBuilder.setPeopleIds(peopleList);
            } else {
                INTLLog.i("[" + seq_id + "] friends is null, not set taggable people");
            }
        } catch (JSONException | NullPointerException e) {
            INTLLog.w("[" + seq_id + "] set share taggable people error for json exception, message : " + e.getMessage());
        }
    }

    /**
     * 打开facebook的邀请对话框
     */
    private void invite(final INTLBaseParams baseParams, final INTLFriendReqInfo inviteInfo) {
        // Title and description are mandatory; either one empty gives code 11 before any dialog is
        // created.
        if (EmptyUtils.isEmpty(inviteInfo.title_) || EmptyUtils.isEmpty(inviteInfo.description_)) {
            INTLLog.w("[" + baseParams.seq_id_ + "] title or description in reqInfo is empty");
            IT.onPluginRetCallback(201, new INTLResult(INTLMethodID.INTL_METHOD_ID_FRIEND_SEND_MESSAGE, 11, 11, " title or desc in reqInfo is empty"), baseParams.seq_id_);
            return;
        }
        // Built on INTLSDK.getActivity(), whereas the other dialogs here use getActivityCur().
        GameRequestDialog requestDialog = new GameRequestDialog(INTLSDK.getActivity());
        GameRequestContent.Builder builder = new GameRequestContent.Builder();
        builder.setTitle(inviteInfo.title_);
        builder.setMessage(inviteInfo.description_);

        //添加请求接收对象
        if (EmptyUtils.isNonEmpty(inviteInfo.extra_json_) && FACEBOOK_INVITE_BATCH.equals(IT.getJsonString(inviteInfo.extra_json_, FACEBOOK_INVITE_TYPE))) {
            // In batch mode, userList must be a JSON array of recipient ids; if it is absent or
            // not an array, the JSONException aborts the invite with code 11 and no dialog.
            // Explicit recipients replace the APP_NON_USERS filter, so the two are never set
            // together.
            try {
                JSONObject obj = new JSONObject(inviteInfo.extra_json_);
                JSONArray userListArr = obj.getJSONArray(FACEBOOK_INVITE_USER_LIST);
                List<String> userList = new ArrayList<>();
                for (int i = 0; i < userListArr.length(); i++) {
                    userList.add(userListArr.getString(i));
                }
                builder.setRecipients(userList);
            } catch (JSONException e) {
                INTLLog.w("[" + baseParams.seq_id_ + "] invite userList json parse error, message : " + e.getMessage());
                IT.onPluginRetCallback(201, new INTLResult(INTLMethodID.INTL_METHOD_ID_FRIEND_SEND_MESSAGE,
                        11, 11, " invite userList json parse error, message : " + e.getMessage()), baseParams.seq_id_);
                return;
            }
        } else {
            //告诉Facebook用户邀请未安装你的APP的用户
            builder.setFilters(GameRequestContent.Filters.APP_NON_USERS);
        }
        GameRequestContent content = builder.build();
        // canShow is checked before registering, so an invite that cannot show registers no
        // callback and reports 9999 for both codes.
        if (requestDialog.canShow(content)) {
            requestDialog.registerCallback(mCallbackManager, new FacebookCallback<GameRequestDialog.Result>() {
                public void onSuccess(GameRequestDialog.Result result) {
                    INTLLog.i("[" + baseParams.seq_id_ + "] invite dialog success called.");
                    INTLResult inviteResult = new INTLResult(INTLMethodID.INTL_METHOD_ID_FRIEND_SEND_MESSAGE,
                            0, 0);
                    // Recipient ids from the result are returned as
                    // {"RequestRecipients":["id1","id2"]} in extra_json_; a null result or empty
                    // list leaves extra_json_ unset on a success result.
                    if (result != null && result.getRequestRecipients() != null &&
                            result.getRequestRecipients().size() > 0) {
                        JSONObject obj = new JSONObject();
                        try {
                            JSONArray requestRecipients = new JSONArray();
                            for (String recipient : result.getRequestRecipients()) {
                                requestRecipients.put(recipient);
                            }
                            obj.put(FACEBOOK_INVITE_RESULT_PEOPLE_JSON_NAME, requestRecipients);
                        } catch (JSONException e) {
                            INTLLog.w("[" + baseParams.seq_id_ + "] invite request recipients json parse error, message : " + e.getMessage());
                        }
                        inviteResult.extra_json_ = obj.toString();
                    } else {
                        INTLLog.i("[" + baseParams.seq_id_ + "] GameRequestDialog.Result is null");
                    }
                    IT.onPluginRetCallback(201, inviteResult, baseParams.seq_id_);
                }

                public void onCancel() {
                    INTLLog.i("[" + baseParams.seq_id_ + "] invite dialog cancelled.");
                    // Cancel is code 2 with no message filled in, unlike the share dialog's
                    // cancel.
                    IT.onPluginRetCallback(201, new INTLResult(INTLMethodID.INTL_METHOD_ID_FRIEND_SEND_MESSAGE, 2), baseParams.seq_id_);
                }

                public void onError(FacebookException error) {
                    INTLLog.w("[" + baseParams.seq_id_ + "] invite dialog error : " + error.getMessage());
                    // Errors use -1 for both codes here, not the 9999 used by the share dialog.
                    IT.onPluginRetCallback(201, new INTLResult(INTLMethodID.INTL_METHOD_ID_FRIEND_SEND_MESSAGE,
                            -1, -1, "invite dialog error : " + error.getMessage()), baseParams.seq_id_);
                }
            });

            // Queued after registration and before show so the request dialog's activity result
            // reaches mCallbackManager.
            addFBFriendCallBackToMessageQueue(baseParams.seq_id_);

            requestDialog.show(content);
            // Reported right after show, before the user has acted, so it records the dialog being
            // opened rather than its outcome.
            IT.reportLog(FACEBOOK_FRIEND_REPORT_TYPE, baseParams.seq_id_);
        } else {
            INTLLog.w("[" + baseParams.seq_id_ + "]facebook invite dialog can not show now");
            IT.onPluginRetCallback(201, new INTLResult(INTLMethodID.INTL_METHOD_ID_FRIEND_SEND_MESSAGE,
                            9999, 9999, "invite dialog can not show now"),
                    baseParams.seq_id_);
        }
    }

    /**
     * Stores a handler under the single FACEBOOK_FRIEND_CALLBACK key. It hands the next activity
     * result to mCallbackManager, which dispatches it to the registered dialog callback, and then
     * removes itself, so one result is forwarded per show. seq_id is captured for logging only.
     */
    private void addFBFriendCallBackToMessageQueue(String seq_id) {
        FacebookLifeCycleObserver.mActivityMessageQueue.put(FacebookLifeCycleObserver.FACEBOOK_FRIEND_CALLBACK, new IActivityEventHandler() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                INTLLog.i("[" + seq_id + "] onActivityResult, requestCode : " + requestCode + ", resultCode : " + resultCode);
                // Forwarding comes before the delete because the shared manager is what invokes
                // the registered FacebookCallback.
                mCallbackManager.onActivityResult(requestCode, resultCode, data);
                FacebookLifeCycleObserver.mActivityMessageQueue.delete(FacebookLifeCycleObserver.FACEBOOK_FRIEND_CALLBACK);
            }

            // On destroy the handler is dropped without forwarding anything, so a pending dialog
            // callback is not invoked through it.
            @Override
            public void onDestroy() {
                INTLLog.i("[" + seq_id + "] onDestroy");
                FacebookLifeCycleObserver.mActivityMessageQueue.delete(FacebookLifeCycleObserver.FACEBOOK_FRIEND_CALLBACK);
            }
        });
    }

    //游戏与平台（Messenger或Facebook）分享视频或照片功能
    private void shareImgOrVideoForGaming(INTLBaseParams baseParams, final INTLFriendReqInfo reqInfo) {
        // Gaming path for share types 10002 and 10004: media goes to GamingImageUploader or
        // GamingVideoUploader, and the upload outcome is left to the MediaUploadCallback or
        // VideoUploadCallback passed in. No handler is queued with FacebookLifeCycleObserver on
        // this path. The request title is passed along with the media.
        final String seq_id = baseParams.seq_id_;
        final int method_id = baseParams.method_id_;

        INTLLog.i("[" + seq_id + "] shareImgOrVideo baseParams = " + baseParams + ", reqInfo = " + reqInfo);
        final String title = reqInfo.title_;
        switch (reqInfo.type_) {
            case 10002:
                final String imagePath = reqInfo.image_path_;
                // Uses the same bitmap lookup as the classic image share; the bitmap must be
                // present and not recycled, otherwise the result is code 3 with third code -1.
                IT.queryBitmap(new INTLInnerCallback<HashMap<String, Bitmap>>() {
                    @Override
                    public void onNotify(HashMap<String, Bitmap> bitmapMap) {
                        if (!EmptyUtils.isEmpty(bitmapMap) && bitmapMap.get(imagePath) != null && !bitmapMap.get(imagePath).isRecycled()) {
                            // The current activity is read inside the callback; if none is
                            // available, the request ends with -1 for both codes.
                            Activity activity = INTLSDK.getActivityCur();
                            if (activity == null) {
                                INTLLog.w("shareImgOrVideoForGaming error : activity is null");
                                IT.onPluginRetCallback(201,
                                        new INTLResult(method_id, -1, -1, "shareImgOrVideoForGaming error : activity is null"), seq_id);
                                return;
                            }
                            GamingImageUploader gamingImageUploader = new GamingImageUploader(activity);
                            // Any exception from the upload call is reported as code 8, whatever
                            // its cause.
                            try {
                                gamingImageUploader.uploadToMediaLibrary(title, bitmapMap.get(imagePath), true, new MediaUploadCallback(false, method_id, seq_id));
                            } catch (Exception e) {
                                IT.onPluginRetCallback(201, new INTLResult(method_id, 8, 8, "GamingImageUploader upload image, file not found"), seq_id);
                            }
                        } else {
                            INTLLog.w("[" + seq_id + "] query bitmap onNotify: can't find imagePath: " + imagePath);
                            IT.onPluginRetCallback(201, new INTLResult(method_id, 3, -1, "query bitmap onNotify, can't find imagePath : " + imagePath), seq_id);
                        }
                    }

                    @Override
                    public void onResult(INTLResult result) {
                        INTLLog.w("[" + seq_id + "] query bitmap onResult, imagePath : " + imagePath + ", message : " + result.third_msg_);
                        // Rewrites the method id to the share's id before passing the lookup error
                        // on.
                        result.method_id_ = method_id;
                        IT.onPluginRetCallback(201, result, seq_id);
                    }
                }, reqInfo.image_path_);
                break;
            case 10004:
                // Video needs a current activity up front; without one the result is -1 for both
                // codes.
                Activity activity = INTLSDK.getActivityCur();
                if (activity == null) {
                    INTLLog.w("shareImgOrVideoForGaming error : activity is null");
                    IT.onPluginRetCallback(201, new INTLResult(method_id, -1, -1, "shareImgOrVideoForGaming error : activity is null"), seq_id);
                    return;
                }
                // The video is not checked for an empty media_path_ here, unlike the classic path;
                // an empty path turns into a file Uri that the upload rejects, a null one fails to
                // make the File, and either failure is reported as code 8.
                GamingVideoUploader gamingVideoUploader = new GamingVideoUploader(activity);
                try {
                    File file = new File(reqInfo.media_path_);
                    gamingVideoUploader.uploadToMediaLibrary(title, Uri.fromFile(file), true, new VideoUploadCallback(method_id, seq_id));
                } catch (Exception e) {
                    IT.onPluginRetCallback(201, new INTLResult(method_id, 8, 8, "GamingVideoUploader upload video, file not found"), seq_id);
                }
                break;
            default:
                INTLLog.w("unexpected req type : " + reqInfo.media_path_);
                break;
        }
    }

    //打开Facebook好友寻找器
    private void playerFinder(final INTLBaseParams baseParams) {
        // Opens the friend finder on the current activity; a missing activity ends with -1 for
        // both codes under the caller's method id.
        String seq_id = baseParams.seq_id_;

        Activity activity = INTLSDK.getActivityCur();
        if (activity == null) {
            INTLLog.w("FriendFinderDialog error : activity is null");
            IT.onPluginRetCallback(201, new INTLResult(baseParams.method_id_, -1, -1, "FriendFinderDialog error : activity is null"), seq_id);
            return;
        }
        FriendFinderDialog friendFinderDialog = new FriendFinderDialog(activity);
        // Results come back through mCallbackManager like the other dialogs: success is code 0,
        // cancel code 2, and error -1 with the message.
        friendFinderDialog.registerCallback(mCallbackManager, new FacebookCallback<FriendFinderDialog.Result>() {
            public void onSuccess(FriendFinderDialog.Result result) {
                INTLLog.i("[" + baseParams.seq_id_ + "] FriendFinderDialog success called.");
                IT.onPluginRetCallback(201, new INTLResult(baseParams.method_id_, 0, 0), baseParams.seq_id_);
            }

            public void onCancel() {
                INTLLog.i("[" + baseParams.seq_id_ + "] FriendFinderDialog cancelled.");
                IT.onPluginRetCallback(201, new INTLResult(baseParams.method_id_, 2), baseParams.seq_id_);
            }

            public void onError(FacebookException error) {
                // A null error is tolerated and reported with an empty message.
                String errorMsg = error == null ? "" : error.getMessage();
                INTLLog.w("[" + baseParams.seq_id_ + "] FriendFinderDialog error : " + errorMsg);
                IT.onPluginRetCallback(201, new INTLResult(baseParams.method_id_, -1, -1, "FriendFinderDialog error : " + errorMsg), baseParams.seq_id_);
            }
        });

        // Queued before show is attempted; an exception from show is reported as 9999 with third
        // code -1 and the exception's localized message.
        addFBFriendCallBackToMessageQueue(baseParams.seq_id_);
        try {
            friendFinderDialog.show();
        } catch (Exception e) {
            INTLLog.w("open player finder error : " + e);
            IT.onPluginRetCallback(201, new INTLResult(baseParams.method_id_, 9999, -1, e.getLocalizedMessage()), baseParams.seq_id_);
        }
    }
}
