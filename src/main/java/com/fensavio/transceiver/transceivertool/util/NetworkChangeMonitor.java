/*
 * Singleton that registers one callback for every network matching a default NetworkRequest. It
 * calls TransceiverManager.refreshNetworkInfo() whenever a network becomes available or is lost,
 * and once right after registering. register() needs TransceiverManager's app context, so it does
 * nothing until that context exists. The connectivityManager field doubles as the registered flag,
 * so repeated register() or unregister() calls are no-ops, and both methods lock the instance.
 */
package com.fensavio.transceiver.transceivertool.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;

import com.fensavio.transceiver.TransceiverManager;

/**
 * Keeps TransceiverManager's network type and IP family current: each network that comes or goes
 * refreshes them.
 */
public class NetworkChangeMonitor {
    private static final String TAG = "ENQSDK";

    /**
     * Null while no callback is registered; set only after registerNetworkCallback succeeds and
     * cleared by unregister().
     */
    private ConnectivityManager connectivityManager = null;

    /**
     * A single callback instance is kept so unregisterNetworkCallback can remove exactly the one
     * that was registered.
     */
    private final ConnectivityManager.NetworkCallback callback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
            TransceiverManager.getInstance().refreshNetworkInfo();
        }

        @Override
        public void onLost(Network network) {
            TransceiverManager.getInstance().refreshNetworkInfo();
        }
    };

    private static class NetworkChangeMonitorInstance {
        private static final NetworkChangeMonitor INSTANCE = new NetworkChangeMonitor();
    }

    public static NetworkChangeMonitor getInstance() {
        return NetworkChangeMonitorInstance.INSTANCE;
    }

    private NetworkChangeMonitor() {
    }

    public synchronized void register() {
        Context context = TransceiverManager.getInstance().getAppContext();
        if (context == null || connectivityManager != null) {
            return;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            cm.registerNetworkCallback(new NetworkRequest.Builder().build(), callback);
            // Assigned only after registration succeeds, so a failure leaves the field null and a
            // later register() can retry.
            connectivityManager = cm;
            TransceiverManager.getInstance().refreshNetworkInfo();
        } catch (Exception e) {
            LogUtil.e(TAG, "register network callback failed:" + e.toString());
        }
    }

    public synchronized void unregister() {
        if (connectivityManager == null) {
            return;
        }
        try {
            connectivityManager.unregisterNetworkCallback(callback);
        } catch (Exception e) {
            LogUtil.e(TAG, "unregister network callback failed:" + e.toString());
        }
        // Cleared even when unregistering threw, so the next register() makes a fresh
        // registration.
        connectivityManager = null;
    }
}
