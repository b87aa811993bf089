/*
 * Hosts the WebView in the app's own process. Config lookups go through INTLConfig and logging
 * through INTLLog, since the activity serves as its own logger. Bridge messages are handed
 * straight to WebViewMsgUtils on the UI thread.
 */
package com.fenvitix.webview;

import com.fenvitix.api.config.INTLConfig;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.webview.ipc.WebViewConfig;
import com.fenvitix.webview.ipc.WebViewLogger;

public class SameProcessWebViewActivity extends WebViewActivity implements WebViewLogger {
    public static class SameProcessConfig implements WebViewConfig {
        public String getConfig(String key) {
            // Passes an empty string as the default value for the key lookup.
            return INTLConfig.getConfig(key, "");
        }
    }
    @Override
    protected WebViewConfig webViewConfig() {
        return new SameProcessConfig();
    }

    protected void sendMessageToObserver(final int what, final String parasJsonMsg, final String url, final String extraJson) {
        this.getLogger().i("what=" + what + ", parasJsonMsg=" + parasJsonMsg + ", url=" + url + ", extraJson=" + extraJson);
        // runOnUiThread queues the handler when called off the UI thread and runs it at once when
        // already on it, so handleMsg only ever runs on the UI thread.
        this.runOnUiThread(new Runnable() {
            public void run() {
                WebViewMsgUtils.handleMsg(what, parasJsonMsg, url, extraJson);
            }
        });
    }

    public void d(String s) {
        INTLLog.d(s);
    }

    public void i(String s) {
        INTLLog.i(s);
    }

    public void w(String s) {
        INTLLog.w(s);
    }

    public void e(String s) {
        INTLLog.e(s);
    }

    /**
     * Returning this sends getLogger() calls to the d/i/w/e methods above.
     */
    protected WebViewLogger getLogger() {
        return this;
    }
}
