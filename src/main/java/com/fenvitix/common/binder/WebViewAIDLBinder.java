/*
 * Serves two calls that arrive through a WebViewAIDL binder. writeLog forwards a message to
 * INTLLog at the level the caller names, and getConfig reads a value from INTLConfig. Both methods
 * swallow any Exception, so a failure is never sent back across the binder, and getConfig then
 * answers with an empty string.
 */
package com.fenvitix.common.binder;

import android.os.RemoteException;

import com.fenvitix.api.config.INTLConfig;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.webview.WebViewAIDL;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class WebViewAIDLBinder extends WebViewAIDL.Stub {

    /**
     * Source-only annotation that groups the four level codes writeLog accepts; the switch below
     * compares the caller's int directly against them.
     */
    @Retention(RetentionPolicy.SOURCE)
    private @interface LOG_LEVEL {
        int DEBUG = 1;
        int INFO = 2;
        int WARN = 3;
        int ERROR = 4;
    }

    @Override
    public void writeLog(int level, String msg) throws RemoteException {
        try {
            // Null, empty and whitespace-only messages are dropped before any logging, e.g. "   "
            // trims to length 0 and returns here.
            if (msg == null || msg.trim().length() == 0) {
                return;
            }
            switch (level) {
                case LOG_LEVEL.DEBUG:
                    INTLLog.d(msg);
                    break;
                case LOG_LEVEL.INFO:
                    INTLLog.i(msg);
                    break;
                case LOG_LEVEL.WARN:
                    INTLLog.w(msg);
                    break;
                case LOG_LEVEL.ERROR:
                    INTLLog.e(msg);
                    break;
                // Any level outside 1 to 4, such as 0 or 5, is silently ignored.
                default:
                    break;
            }
        } catch (Exception ignored) {

        }
    }

    @Override
    public String getConfig(String key) {
        try {
            // "" is passed as INTLConfig's second argument, the same value this method returns
            // below when the lookup throws.
            return INTLConfig.getConfig(key, "");
        } catch (Exception ignored) {

        }
        return "";
    }
}
