/*
 * Receives FCM messages and token changes in the Android service and forwards them into the SDK.
 * onMessageReceived drops a message whose sent time matches a remembered one. Once the native
 * library is loaded, it packs the notification's title and body and the data payload into an
 * INTLPushResult sent to observer 402. New tokens go to PushTokenManager, and onPushHandled lets
 * other code send an already processed push through the same observer with a fresh sequence id.
 */
package com.fenvitix.push;

import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.fenvitix.api.push.INTLPushResult;
import com.fenvitix.api.push.INTLPushType;
import com.fenvitix.core.INTLMethodID;
import com.fenvitix.core.push.PushTokenManager;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.foundation.NDKHelper;
import com.fenvitix.tools.IT;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Firebase 推送服务
 */

public class INTLFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Static, so it is shared by all instances of the service and lasts as long as the process.
     */
    static private ArrayList<Long> alreadyNotifiedTimestamps = new ArrayList<>();

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        long sentTime = remoteMessage.getSentTime();
        // Checked before anything else, so a repeated delivery is neither logged as a success nor
        // forwarded.
        if (isDuplicate(sentTime)) {
            INTLLog.w("INTLFirebaseMessagingService onMessageReceived duplicate sentTime = " + sentTime);
            return;
        }
        super.onMessageReceived(remoteMessage);
        try {
            // If NDKHelper reports that the native library is not loaded, the message is dropped
            // without a callback.
            if (!NDKHelper.checkSOLoaded()) {
                return;
            }
            INTLPushResult pushResult = new INTLPushResult(0);
            pushResult.method_id_ = INTLMethodID.INTL_METHOD_ID_PUSH_NOTIFICATION_CALLBACK;
            RemoteMessage.Notification notification = remoteMessage.getNotification();
            // Data-only messages have no notification part, so getNotification returns null and
            // only their data is passed on.
            if (notification != null) {
                // String.valueOf turns a missing title or body into the text null before quoting,
                // so title Hi with no body gives {"title":"Hi", "body":"null"}.
                pushResult.notification_ = "{\"title\":" + JSONObject.quote(String.valueOf(notification.getTitle())) + ", \"body\":" + JSONObject.quote(String.valueOf(notification.getBody())) + "}";
            }
            // The type is set to the foreground value for every message handled here.
            pushResult.type_ = INTLPushType.REMOTE_NOTIFICATION_FOREGROUND.getValue();
            // The data map is serialized only when it has entries; otherwise extra_json_ keeps
            // whatever INTLPushResult starts with.
            if(remoteMessage.getData().size() > 0) {
                pushResult.extra_json_ = new JSONObject(remoteMessage.getData()).toString();
            }
            INTLLog.i("INTLFirebaseMessagingService onMessageReceived success sentTime = " + sentTime + "; " + pushResult.toString());
            IT.onPluginRetCallback(402, pushResult, "");
        } catch (Exception e) {
            INTLLog.e("INTLFirebaseMessagingService onMessageReceived Exception:" + e.getMessage());
        }
    }

    // A sent time seen once is remembered; seeing it a second time marks a duplicate and forgets it
    private boolean isDuplicate(long sentTime) {
        // For example, sent times 5, 5, 5 are treated as new, duplicate, new, because the second
        // sighting removes the entry again.
        if (alreadyNotifiedTimestamps.contains(sentTime)) {
            alreadyNotifiedTimestamps.remove(Long.valueOf(sentTime));
            return true;
        }
        alreadyNotifiedTimestamps.add(Long.valueOf(sentTime));
        return false;
    }

    //FCM 为特定应用生成令牌后，FirebaseMessagingService 将调用 onNewToken 回调。
    //通过 onNewToken 回调可访问新令牌。
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        INTLLog.i("INTLFirebaseMessagingService onNewToken " + token);
        // Each token FCM issues is passed to PushTokenManager, the same place FirebasePush reports
        // its initial fetch to.
        PushTokenManager.getInstance().refreshToken(token);
    }

    // Marks the intent as delivered through the INTL push service
    @Override
    public void handleIntent(final Intent intent) {
        intent.putExtra("form_intl_push", true);
        super.handleIntent(intent);
    }

    //发送PUSH处理后的数据
    static public void onPushHandled(String content, int type, String extraJson) {
        // Unlike onMessageReceived, this does not check the native library or duplicates, and it
        // takes the content, type and payload from the caller as given; each call creates a new
        // sequence id.
        INTLLog.d("FirebasePushReceiver onPushHandled,  content : " + content);
        INTLPushResult pushResult = new INTLPushResult(0);
        pushResult.method_id_ = INTLMethodID.INTL_METHOD_ID_PUSH_NOTIFICATION_CALLBACK;
        pushResult.notification_ = content;
        pushResult.type_ = type;
        pushResult.extra_json_ = extraJson;
        IT.onPluginRetCallback(402, pushResult, IT.createSequenceId());
    }
}
