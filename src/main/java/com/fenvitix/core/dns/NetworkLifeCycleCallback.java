/*
 * Lifecycle observer that registers a callback on the system's default network in onCreate and
 * removes it in onDestroy. Each availability change goes to the native onNetworkChanged as true or
 * false. The connectivity service comes from the application context of INTLSDK's current
 * activity. mConnectivityManager serves as the registered flag, so a second onCreate does nothing
 * and onDestroy without a registration is a no-op; every other lifecycle callback is empty.
 */
package com.fenvitix.core.dns;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Bundle;

import com.fenvitix.api.INTLSDK;
import com.fenvitix.core.interfaces.ILifeCycle;
import com.fenvitix.foundation.INTLLog;

/**
 * Tells the native DNS module when the default network comes and goes, from the activity's
 * creation to its destruction.
 */
public class NetworkLifeCycleCallback implements ILifeCycle {
    private ConnectivityManager mConnectivityManager;

    /**
     * One callback instance is kept so onDestroy can unregister exactly what onCreate registered.
     */
    private final ConnectivityManager.NetworkCallback mNetworkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
            onNetworkChanged(true);
        }

        @Override
        public void onLost(Network network) {
            onNetworkChanged(false);
        }
    };

    /**
     * Implemented in native code, so the library holding it must be loaded before any network
     * change arrives.
     */
    private static native void onNetworkChanged(boolean available);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Activity activity = INTLSDK.getActivity();
        if (activity == null || mConnectivityManager != null) {
            return;
        }
        try {
            mConnectivityManager = (ConnectivityManager) activity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            mConnectivityManager.registerDefaultNetworkCallback(mNetworkCallback);
        } catch (Exception e) {
            INTLLog.w("register network callback error: " + e.getMessage());
            // Reset so a failed registration does not stop a later onCreate from trying again.
            mConnectivityManager = null;
        }
    }

    @Override
    public void onDestroy() {
        if (mConnectivityManager != null) {
            try {
                mConnectivityManager.unregisterNetworkCallback(mNetworkCallback);
            } catch (Exception e) {
                INTLLog.w("unregister network callback error: " + e.getMessage());
            }
            // Cleared even if unregistering threw, so the next onCreate registers anew.
            mConnectivityManager = null;
        }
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
    public void onNewIntent(Intent intent) {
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
