/*
 * Lifecycle observer that acts only on onNewIntent. When the intent carries a data URI, it sends
 * IT.onPluginRetCallback, under observer id 101, a result with the auth-scheme method id, return
 * code 0 and extra JSON of the form {"url": uri}. All other callbacks are empty.
 */
package com.fenvitix;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.fenvitix.api.INTLResult;
import com.fenvitix.core.INTLMethodID;
import com.fenvitix.core.interfaces.ILifeCycle;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands a scheme link that wakes the game (a new intent with a data URI) to the core's auth
 * observer, as the scheme method.
 */
public class SchemeLifeCycleObserver implements ILifeCycle {
    private static final int AUTH_OBSERVER_ID = 101;

    @Override
    public void onNewIntent(Intent intent) {
        // A null intent, or one without data, sends nothing.
        Uri uri = intent == null ? null : intent.getData();
        if (uri == null) {
            return;
        }
        INTLResult result = new INTLResult(INTLMethodID.INTL_METHOD_ID_AUTH_SCHEME, 0);
        try {
            result.extra_json_ = new JSONObject().put("url", uri.toString()).toString();
        } catch (JSONException e) {
            // On failure extra_json_ stays null and the result is still delivered below.
            INTLLog.e("scheme url to json error: " + e.getMessage());
        }
        IT.onPluginRetCallback(AUTH_OBSERVER_ID, result, "");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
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
}
