/*
 * Gives the web view process one shared logger and config source that works through an AIDL proxy
 * of the main-process service. getInstance hands out the single presenter, bindService starts the
 * connection, and the connection callback installs the proxy and replays the queued lines;
 * unbindService drops the proxy again. All four log methods go through writeLog, which either
 * queues the line or forwards it through sendLog, while getConfig reads the proxy once and answers
 * an empty string without it. The lock on mPendingLogs ties writeLog's null check to the swap in
 * onServiceConnected, so no line is queued after the flush has taken its copy.
 */
package com.fenvitix.webview.ipc;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Pair;

import com.fenvitix.webview.WebViewAIDL;

import java.util.ArrayList;
import java.util.List;

/**
 * The web view process's side of the IPC: config and logs go to IPCWebViewService in the main
 * process. Binding completes later, so log lines written before it are kept and sent once bound;
 * config asked for before it is empty.
 */
public class IPCWebViewPresenter implements WebViewLogger, WebViewConfig {

    /**
     * Level codes passed as the first argument of the remote writeLog; each public log method maps
     * to one, e.g. w sends 3.
     */
    private static final int LOG_DEBUG = 1;
    private static final int LOG_INFO = 2;
    private static final int LOG_WARN = 3;
    private static final int LOG_ERROR = 4;

    /**
     * Made lazily by the synchronized getInstance, so every caller in the process shares one
     * connection and one queue.
     */
    private static IPCWebViewPresenter sInstance;

    /**
     * Volatile so a caller on another thread sees the latest proxy or null as soon as the binder
     * callbacks change it.
     */
    private volatile WebViewAIDL mWebViewAIDL;
    /**
     * Lines written while no proxy is set, as (level, text) in arrival order; the list is also the
     * lock that guards the null check against the swap.
     */
    private final List<Pair<Integer, String>> mPendingLogs = new ArrayList<>();

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            List<Pair<Integer, String>> pending;
            synchronized (mPendingLogs) {
                mWebViewAIDL = WebViewAIDL.Stub.asInterface(service);
                // Copied and cleared under the lock, then sent outside it, so a slow remote call
                // doesn't hold up writers; writeLog calls after the assignment see the proxy and
                // skip the queue.
                pending = new ArrayList<>(mPendingLogs);
                mPendingLogs.clear();
            }
            for (Pair<Integer, String> log : pending) {
                sendLog(log.first, log.second);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Lines written from now until a reconnect go back into the queue, since writeLog sees
            // null again.
            mWebViewAIDL = null;
        }
    };

    public static synchronized IPCWebViewPresenter getInstance() {
        if (sInstance == null) {
            sInstance = new IPCWebViewPresenter();
        }
        return sInstance;
    }

    public void bindService(Application application) {
        // BIND_AUTO_CREATE starts the service if needed; the proxy comes later through
        // mConnection, not on return.
        application.bindService(new Intent(application, IPCWebViewService.class), mConnection, Context.BIND_AUTO_CREATE);
    }

    public void unbindService(Application application) {
        application.unbindService(mConnection);
        // Cleared here too, because onServiceDisconnected isn't called for an unbind the app asks
        // for.
        mWebViewAIDL = null;
    }

    @Override
    public String getConfig(String key) {
        // Read once into a local, so a disconnect between the check and the call can't leave it
        // null.
        WebViewAIDL webViewAIDL = mWebViewAIDL;
        if (webViewAIDL == null) {
            return "";
        }
        try {
            return webViewAIDL.getConfig(key);
        } catch (RemoteException e) {
            // A failing remote call answers as if not bound yet: an empty string.
            return "";
        }
    }

    @Override
    public void i(String log) {
        writeLog(LOG_INFO, log);
    }

    @Override
    public void d(String log) {
        writeLog(LOG_DEBUG, log);
    }

    @Override
    public void w(String log) {
        writeLog(LOG_WARN, log);
    }

    @Override
    public void e(String log) {
        writeLog(LOG_ERROR, log);
    }

    private void writeLog(int level, String log) {
        synchronized (mPendingLogs) {
            if (mWebViewAIDL == null) {
                mPendingLogs.add(new Pair<>(level, log));
                return;
            }
        }
        sendLog(level, log);
    }

    private void sendLog(int level, String log) {
        // The proxy may have been cleared since writeLog checked it; a null here drops the line
        // instead of queueing it, and a RemoteException drops it too.
        WebViewAIDL webViewAIDL = mWebViewAIDL;
        try {
            if (webViewAIDL != null) {
                webViewAIDL.writeLog(level, log);
            }
        } catch (RemoteException ignored) {

        }
    }
}
