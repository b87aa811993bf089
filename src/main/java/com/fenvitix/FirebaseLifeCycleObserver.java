/*
 * Turns an intent that reaches the activity through onNewIntent into a push-click report when its
 * extras carry a true "form_intl_push" flag. It clears that flag on the intent and copies every
 * extra into a JSON object. From that object it reads the notification content and a type, then
 * calls INTLFirebaseMessagingService.onPushHandled with content, type and the full JSON. All other
 * lifecycle callbacks are empty.
 */
package com.fenvitix;

import android.content.Intent;
import android.os.Bundle;

import com.fenvitix.api.push.INTLPushType;
import com.fenvitix.core.interfaces.ILifeCycle;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.push.INTLFirebaseMessagingService;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseLifeCycleObserver implements ILifeCycle {
    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onNewIntent(Intent intent) {
        if (intent != null) {
            INTLLog.d("FirebaseLifeCycleObserver onNewIntent");
            Bundle bundle = intent.getExtras();
            // The else branch below also runs when the bundle exists but the flag is false or
            // missing, not only when it is null.
            if (bundle != null && bundle.getBoolean("form_intl_push")) {
                // Setting the flag to false on the intent means the same intent delivered again
                // fails the check above and is not reported a second time.
                intent.putExtra("form_intl_push", false);
                // Default type, kept if the lookup below throws.
                int type = INTLPushType.REMOTE_NOTIFICATION_ClICK.getValue();
                String content = null;
                JSONObject extraJson = new JSONObject();
                try {
                    // If any put throws, the loop stops and extraJson holds only the keys copied
                    // before that point.
                    for (String key :bundle.keySet()) {
                        extraJson.put(key, bundle.get(key));
                    }
                } catch (JSONException e) {
                    INTLLog.e("onNewIntent build extraJson exception : " + e.getMessage());
                }

                try {
                    // optString runs before getInt, so content is set even when the type lookup
                    // throws; with no such key, content stays null.
                    content = extraJson.optString("notification_content", null);
                    // getInt throws when the key is missing or not numeric, leaving the default
                    // click type.
                    type = extraJson.getInt("notification_background_type");
                } catch (JSONException e) {
                    INTLLog.e("get type extraJson exception : " + e.getMessage());
                }
                // Example: an extra of 0 or -1 yields type 0 or -1, which is replaced by the click
                // type's value.
                if (type == 0 || type == -1) {
                    type = INTLPushType.REMOTE_NOTIFICATION_ClICK.getValue();
                }

                INTLFirebaseMessagingService.onPushHandled(content, type, extraJson.toString());
            } else {
                INTLLog.e("intent with null bundle");
            }
        }
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    }
}
