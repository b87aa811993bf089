package com.fenvitix.webview;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenvitix.webview.ipc.WebViewConfig;
import com.fenvitix.webview.ipc.WebViewLogger;

/**
 * Shows the page whose URL the intent carries and passes each message the page's script posts to
 * sendMessageToObserver, with the page's URL and the intent's extra JSON. Subclasses say where
 * config, logs and messages go.
 */
public abstract class WebViewActivity extends Activity {

    public static final String KEY_URL = "webview_key_url";
    public static final String KEY_EXTRA_JSON = "webview_key_extra_json";
    /**
     * The page's script calls INTLWebView.postMessage(what, parasJsonMsg).
     */
    public static final String JS_BRIDGE_NAME = "INTLWebView";
    private static final String LABEL_DEBUG = "INTL_DEBUG";

    private WebView mWebView;
    /**
     * Volatile because onPageFinished writes it on the UI thread while the bridge reads it on a
     * WebView thread.
     */
    private volatile String mUrl;
    private String mExtraJson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUrl = getIntent().getStringExtra(KEY_URL);
        mExtraJson = getIntent().getStringExtra(KEY_EXTRA_JSON);

        // Remote debugging of the page follows the SDK's debug switch.
        WebView.setWebContentsDebuggingEnabled("1".equals(webViewConfig().getConfig(LABEL_DEBUG)));
        mWebView = new WebView(this);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // The page's script can see only the methods marked @JavascriptInterface, here
        // postMessage.
        mWebView.addJavascriptInterface(new ScriptBridge(), JS_BRIDGE_NAME);
        // Links open inside this web view; the URL of the page shown goes with its messages.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Messages carry the URL of the last page that finished loading, after links and
                // redirects. Until the first page finishes, they carry the intent's URL.
                mUrl = url;
            }
        });
        setContentView(mWebView);

        getLogger().i("load url: " + mUrl);
        mWebView.loadUrl(mUrl);
    }

    @Override
    protected void onDestroy() {
        // This frees the WebView's native resources; the view can't be used afterwards.
        mWebView.destroy();
        super.onDestroy();
    }

    protected abstract WebViewLogger getLogger();

    protected abstract WebViewConfig webViewConfig();

    /**
     * Called through ScriptBridge on a WebView thread, not on the UI thread.
     */
    protected abstract void sendMessageToObserver(int what, String parasJsonMsg, String url, String extraJson);

    /**
     * Called by the page's script, on a WebView thread.
     */
    public class ScriptBridge {
        @JavascriptInterface
        public void postMessage(int what, String parasJsonMsg) {
            sendMessageToObserver(what, parasJsonMsg, mUrl, mExtraJson);
        }
    }
}
