/*
 * Relays activity lifecycle events to handlers held in a static SparseArray keyed by callback id.
 * Only onDestroy and onActivityResult act: each iterates the array by index and calls the same
 * method on every non-null handler. All other overrides are empty. Since the array is static, all
 * instances share it, and only handlers present at that moment get an event.
 */
package com.fenvitix;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;

import com.fenvitix.core.interfaces.IActivityEventHandler;
import com.fenvitix.core.interfaces.ILifeCycle;
import com.fenvitix.foundation.INTLLog;

public class GoogleLifeCycleObserver implements ILifeCycle {
    public static final int GOOGLE_GAME_CALLBACK = 2;
    public static final int GOOGLE_LOGIN_CALLBACK = 1;
    /**
     * One handler per key, for example GOOGLE_LOGIN_CALLBACK (1) or GOOGLE_GAME_CALLBACK (2); a
     * put under an existing key replaces its handler.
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
        INTLLog.i("onDestroy, mActivityMessageQueue.size() : " + GoogleLifeCycleObserver.mActivityMessageQueue.size());
        // Indexes follow sorted key order, so key 1 is handled before key 2.
        for (int i = 0; i < GoogleLifeCycleObserver.mActivityMessageQueue.size(); i++) {
            IActivityEventHandler ae = GoogleLifeCycleObserver.mActivityMessageQueue.valueAt(i);
            // Null values are skipped.
            if (ae != null) {
                ae.onDestroy();
            }
        }
    }

    @Override 
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        INTLLog.i("onActivityResult requestCode : " + requestCode + " , resultCode : " + resultCode + " , mActivityMessageQueue.size() : " + GoogleLifeCycleObserver.mActivityMessageQueue.size());
        for (int i = 0; i < GoogleLifeCycleObserver.mActivityMessageQueue.size(); i++) {
            IActivityEventHandler ae = GoogleLifeCycleObserver.mActivityMessageQueue.valueAt(i);
            if (ae != null) {
                // The requestCode goes to every handler unfiltered.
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
