package com.fenvitix.webview;

import com.fenvitix.api.webview.INTLWebViewResult;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;

/**
 * Hands the messages of the web pages to the core, which passes them to the game's WebView
 * observer. Runs in the main process.
 */
public class WebViewMsgUtils {

    /**
     * The core routes results by this id, so it has to match the id of the game's WebView
     * observer.
     */
    private static final int WEBVIEW_OBSERVER_ID = 301;

    public static void handleMsg(int what, String parasJsonMsg, String url, String extraJson) {
        INTLLog.d("handleMsg what=" + what + ", url=" + url);
        INTLWebViewResult result = new INTLWebViewResult(what, 0);
        // Every page message is labelled with code 0's text, "SUCCESS".
        result.ret_msg_ = IT.getRetMsg(0);
        result.msg_json_ = parasJsonMsg;
        result.url_ = url;
        result.extra_json_ = extraJson;
        // Each message gets a new sequence id.
        IT.onPluginRetCallback(WEBVIEW_OBSERVER_ID, result, IT.createSequenceId());
    }
}
