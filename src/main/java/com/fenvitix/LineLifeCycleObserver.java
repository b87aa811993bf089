/*
 * Passes activity lifecycle events to handlers stored in a static SparseArray keyed by callback
 * id. onDestroy and onActivityResult each loop over the array by index and call the matching
 * method on every non-null handler. The other overrides do nothing. The array is static and
 * public, so all instances share one set of handlers, and only those present when an event arrives
 * receive it.
 */
package com.fenvitix;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;

import com.fenvitix.core.interfaces.IActivityEventHandler;
import com.fenvitix.core.interfaces.ILifeCycle;
import com.fenvitix.foundation.INTLLog;

public class LineLifeCycleObserver implements ILifeCycle {
    public static final int LINE_LOGIN_CALLBACK = 1;
    /**
     * Holds at most one handler per key; LINE_LOGIN_CALLBACK (1) is the key defined here.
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
        INTLLog.i("onDestroy, mActivityMessageQueue.size() : " + LineLifeCycleObserver.mActivityMessageQueue.size());
        // Indexes run in ascending key order.
        for (int i = 0; i < LineLifeCycleObserver.mActivityMessageQueue.size(); i++) {
            IActivityEventHandler ae = LineLifeCycleObserver.mActivityMessageQueue.valueAt(i);
            // Null entries are skipped.
            if (ae != null) {
                ae.onDestroy();
            }
        }
    }

    @Override 
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        INTLLog.i("onActivityResult requestCode : " + requestCode + ", resultCode : " + resultCode + ", mActivityMessageQueue.size() : " + LineLifeCycleObserver.mActivityMessageQueue.size());
        for (int i = 0; i < LineLifeCycleObserver.mActivityMessageQueue.size(); i++) {
            IActivityEventHandler ae = LineLifeCycleObserver.mActivityMessageQueue.valueAt(i);
            if (ae != null) {
                // Every handler gets the result whatever the requestCode.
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
