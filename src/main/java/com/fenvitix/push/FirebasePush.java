/*
 * Connects the SDK's push interface to Firebase Cloud Messaging. Construction fetches the current
 * FCM token and passes it to PushTokenManager, and registerPush fetches it again and returns it to
 * the caller as JSON. setTag and deleteTag join or leave an FCM topic, but only after
 * isGooglePlayServiceAvailable has passed. Unregistering and local notifications are not carried
 * out and answer with fixed codes. Every answer goes to observer 401 with the caller's sequence
 * id, mostly from Firebase task listeners that run after the calling method has returned.
 */
package com.fenvitix.push;

import android.app.Activity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.api.INTLResult;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.push.INTLLocalNotification;
import com.fenvitix.core.push.PushInterface;
import com.fenvitix.core.push.PushTokenManager;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;

public class FirebasePush implements PushInterface {
    private static final String INTL_LABEL = "INTL";

    public FirebasePush() {
        INTLLog.i("constructor");
        initFirebase();
        IT.reportPlugin("INTLFirebase", "1.16.02.404", "Firebase", "20.1.1", "");
    }

    private void initFirebase() {
        INTLLog.i("init");

        // A failed token task is dropped with no log and no callback. A token can still arrive
        // later through INTLFirebaseMessagingService.onNewToken, which feeds the same
        // PushTokenManager.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (task.isSuccessful()) {
                    // Get new FCM registration token
                    INTLLog.i("FirebaseInstanceId token = " + task.getResult());
                    PushTokenManager.getInstance().refreshToken(task.getResult());
                }
            }
        });
    }

    //推送注册
    @Override
    public void registerPush(final INTLBaseParams base_params, String token) {
        // The token argument is only logged; the token handed back always comes from
        // FirebaseMessaging.
        INTLLog.i("[" + base_params.seq_id_ + "] entry, account : " + token);

        // The try only covers starting the request. A failed token task is reported by the
        // listener instead, with codes 9999/9999 and the exception message.
        try {
            INTLLog.i("[" + base_params.seq_id_ + "] getInstanceId start");
            //fcm官方
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(Task<String> task) {
                    INTLResult result;

                    //成功
                    if (task.isSuccessful()) {
                        final String token = task.getResult();
                        INTLLog.i("[" + base_params.seq_id_ + "] getInstanceId success, token = " + token);

                        result = new INTLResult(0,
                                0, "");
                        result.method_id_ = base_params.method_id_;
                        // For example, token abc gives extra_json_ {"pushToken":"abc"}; both
                        // branches set method_id_ after construction so the caller can match the
                        // answer.
                        result.extra_json_ = "{\"pushToken\":\"" + token + "\"}";
                        INTLLog.i("[" + base_params.seq_id_ + "] push token = " + token);
                    } else {
                        //失败
                        INTLLog.w("[" + base_params.seq_id_ + "] getInstanceId failed, message = " + task
                                .getException().getMessage());
                        result =
                                new INTLResult(9999,
                                        9999,
                                        task.getException().getMessage());
                        result.method_id_ = base_params.method_id_;
                    }

                    IT.onPluginRetCallback(401, result, base_params.seq_id_);
                }
            });
        } catch (Exception e) {
            INTLLog.w("[" + base_params.seq_id_ + "] Exception " + e.getMessage());
            INTLResult result =
                    new INTLResult(-1, -1,
                            e.getMessage());
            result.method_id_ = base_params.method_id_;
            IT.onPluginRetCallback(401, result, base_params.seq_id_);
        }
    }

    //推送反注册
    @Override
    public void unregisterPush(INTLBaseParams base_params) {
        INTLLog.i("[" + base_params.seq_id_ + "] entry");

        // Nothing is unregistered; the caller gets the fixed codes 7 and -1 right away.
        // addLocalNotification and clearLocalNotifications answer the same way.
        INTLResult result =
                new INTLResult(7, -1, "");
        result.method_id_ = base_params.method_id_;
        IT.onPluginRetCallback(401, result, base_params.seq_id_);
    }

    @Override
    public void addLocalNotification(INTLBaseParams base_params, INTLLocalNotification localNotification) {
        INTLLog.i("[" + base_params.seq_id_ + "] entry, localNotification : " + localNotification);
        INTLResult result =
                new INTLResult(7, -1, "");
        result.method_id_ = base_params.method_id_;
        IT.onPluginRetCallback(401, result, base_params.seq_id_);
    }

    @Override
    public void clearLocalNotifications(INTLBaseParams base_params) {
        INTLLog.i("[" + base_params.seq_id_ + "] entry");

        INTLResult result =
                new INTLResult(7, -1, "");
        result.method_id_ = base_params.method_id_;
        IT.onPluginRetCallback(401, result, base_params.seq_id_);
    }

    @Override
    public void setTag(final INTLBaseParams base_params, final String tag) {
        INTLLog.i(" [ " + base_params.seq_id_ + " ] entry, tag : " + tag);
        // Returns early when there is no activity or a bad Play Services status; the check itself
        // sends the callback.
        if (!isGooglePlayServiceAvailable(base_params)) return;

        // The tag is used directly as the FCM topic name. Success sends code 0, and failure sends
        // 9999 with the exception message, when there is one, in third_msg_.
        FirebaseMessaging.getInstance().subscribeToTopic(tag).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    INTLLog.i("[" + base_params.seq_id_ + "] subscribeToTopic success ");
                    IT.onPluginRetCallback(401,
                            new INTLResult(base_params.method_id_, 0),
                            base_params.seq_id_);
                } else {
                    Exception exception = task.getException();
                    INTLLog.w("[" + base_params.seq_id_ + "] subscribeToTopic failed " + (exception != null ?
                            exception.getMessage() : ""));
                    INTLResult result =
                            new INTLResult(base_params.method_id_, 9999);
                    if (exception != null) {
                        result.third_msg_ = exception.getMessage();
                    }
                    IT.onPluginRetCallback(401, result, base_params.seq_id_);
                }
            }
        });
    }

    /**
     * Returns true only when there is a current activity and Play Services reports SUCCESS. In
     * both failure cases it has already sent a 9999 result to observer 401, so callers just return
     * without sending another.
     */
    public boolean isGooglePlayServiceAvailable(INTLBaseParams base_params) {
        Activity activity = INTLSDK.getActivity();
        if (activity == null) {
            INTLLog.e("[" + base_params.seq_id_ + "] INTLSDK.getActivity() is null");
            IT.onPluginRetCallback(401, new INTLResult(base_params.method_id_, 9999), base_params.seq_id_);
            return false;
        }

        GoogleApiAvailabilityLight googleApiAvailability = GoogleApiAvailabilityLight.getInstance();
        // The check runs on the application context, so the activity only has to exist.
        int statusCode = googleApiAvailability.isGooglePlayServicesAvailable(activity.getApplicationContext());
        // Any status other than SUCCESS is passed back as third_code_.
        if (statusCode != ConnectionResult.SUCCESS) {
            INTLLog.e("[" + base_params.seq_id_ + "] GoogleApiAvailability error:" + statusCode);
            INTLResult result =
                    new INTLResult(base_params.method_id_, 9999);
            result.third_code_ = statusCode;
            result.third_msg_ = "google api not available";
            IT.onPluginRetCallback(401, result, base_params.seq_id_);
            return false;
        }

        return true;
    }

    @Override
    public void deleteTag(final INTLBaseParams base_params, final String tag) {
        // Same flow as setTag, but leaving the topic: code 0 on success, or 9999 with the
        // exception message in third_msg_ on failure.
        INTLLog.i(" [ " + base_params.seq_id_ + " ] entry, tag : " + tag);
        if (!isGooglePlayServiceAvailable(base_params)) return;

        FirebaseMessaging.getInstance().unsubscribeFromTopic(tag).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    INTLLog.i(" [ " + base_params.seq_id_ + " ] unsubscribeFromTopic success");
                    IT.onPluginRetCallback(401,
                            new INTLResult(base_params.method_id_, 0),
                            base_params.seq_id_);
                } else {
                    Exception exception = task.getException();
                    INTLLog.i(" [ " + base_params.seq_id_ + " ] unsubscribeFromTopic failed " + (exception != null ?
                            exception.getMessage() : ""));

                    INTLResult result =
                            new INTLResult(base_params.method_id_, 9999);
                    if (exception != null) {
                        result.third_msg_ = exception.getMessage();
                    }
                    IT.onPluginRetCallback(401, result, base_params.seq_id_);
                }
            }
        });
    }
}
