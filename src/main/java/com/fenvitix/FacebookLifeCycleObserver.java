/*
 * Forwards the host activity's lifecycle events to handlers kept in a static SparseArray keyed by
 * callback id. Only onDestroy and onActivityResult do work: each walks the array by index and
 * passes the event to every non-null handler. All other callbacks are empty. Because the array is
 * static, every instance reads the same entries, and only handlers present when an event arrives
 * receive it.
 */
package com.fenvitix;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;

import com.fenvitix.core.interfaces.IActivityEventHandler;
import com.fenvitix.core.interfaces.ILifeCycle;
import com.fenvitix.foundation.INTLLog;

public class FacebookLifeCycleObserver implements ILifeCycle {
    public static final int FACEBOOK_FRIEND_CALLBACK = 2;
    public static final int FACEBOOK_LOGIN_CALLBACK = 1;
    /**
     * Shared by all instances; keys such as FACEBOOK_LOGIN_CALLBACK (1) and
     * FACEBOOK_FRIEND_CALLBACK (2) hold one handler each, and a second put under the same key
     * replaces the first.
     */
    public static SparseArray<IActivityEventHandler> mActivityMessageQueue = new SparseArray<>();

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
    }

    @Override 
    public void onDestroy() {
        INTLLog.i("onDestroy, mActivityMessageQueue.size() : " + FacebookLifeCycleObserver.mActivityMessageQueue.size());
        // SparseArray keeps keys sorted, so index order is key order: with handlers at keys 2 and
        // 1, key 1 is visited first.
        for (int i = 0; i < FacebookLifeCycleObserver.mActivityMessageQueue.size(); i++) {
            IActivityEventHandler ae = FacebookLifeCycleObserver.mActivityMessageQueue.valueAt(i);
            // SparseArray may hold null values, so those slots are skipped.
            if (ae != null) {
                ae.onDestroy();
            }
        }
    }

    @Override 
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        INTLLog.i("onActivityResult requestCode : " + requestCode + " , resultCode : " + resultCode + " , mActivityMessageQueue.size() : " + FacebookLifeCycleObserver.mActivityMessageQueue.size());
        for (int i = 0; i < FacebookLifeCycleObserver.mActivityMessageQueue.size(); i++) {
            IActivityEventHandler ae = FacebookLifeCycleObserver.mActivityMessageQueue.valueAt(i);
            if (ae != null) {
                // No filtering by requestCode here, so each handler receives every result.
                ae.onActivityResult(requestCode, resultCode, data);
            }
        }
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
