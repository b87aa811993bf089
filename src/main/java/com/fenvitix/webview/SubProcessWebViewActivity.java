/*
 * Hosts the WebView, with config and logging served by the IPCWebViewPresenter singleton instead
 * of local calls. The presenter's service binding spans onCreate to onDestroy. Bridge messages
 * leave by starting WebViewIPCActivity with the message fields as Intent extras.
 */
package com.fenvitix.webview;

import android.content.Intent;
import android.os.Bundle;

import com.fenvitix.webview.ipc.IPCWebViewPresenter;
import com.fenvitix.webview.ipc.WebViewConfig;
import com.fenvitix.webview.ipc.WebViewIPCActivity;
import com.fenvitix.webview.ipc.WebViewLogger;

public class SubProcessWebViewActivity extends WebViewActivity {
    protected void onCreate(Bundle savedInstanceState) {
        // Binding is requested before super.onCreate, ahead of the base class's creation work.
        IPCWebViewPresenter.getInstance().bindService(getApplication());
        super.onCreate(savedInstanceState);
    }

    protected void onDestroy() {
        super.onDestroy();
        // Unbinding follows super.onDestroy, mirroring the order in onCreate.
        IPCWebViewPresenter.getInstance().unbindService(getApplication());
    }

    protected WebViewLogger getLogger() {
        return IPCWebViewPresenter.getInstance();
    }

    //跨进程config
    protected WebViewConfig webViewConfig() {
        return IPCWebViewPresenter.getInstance();
    }

    protected void sendMessageToObserver(int what, String parasJsonMsg, String url, String extraJson) {
        this.getLogger().i("what=" + what + ", parasJsonMsg=" + parasJsonMsg + ", url=" + url + ", extraJson=" + extraJson);
        // Each argument is sent as an extra under its own key, with what stored as an int and the
        // others as strings.
        Intent intent = new Intent(this, WebViewIPCActivity.class);
        intent.putExtra("ipc_webview_msg_type", what);
        intent.putExtra("ipc_webview_msg", parasJsonMsg);
        intent.putExtra("webview_key_extra_json",extraJson);
        intent.putExtra("jsUrl", url);
        startActivity(intent);
    }
}
