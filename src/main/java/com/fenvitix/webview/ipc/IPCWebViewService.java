package com.fenvitix.webview.ipc;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.fenvitix.common.binder.WebViewAIDLBinder;

/**
 * Runs in the main process; the web view process binds it for config lookups and log lines.
 */
public class IPCWebViewService extends Service {

    /**
     * One binder for the service's lifetime, so every bind gets the same object.
     */
    private final WebViewAIDLBinder mBinder = new WebViewAIDLBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
}
