/*
 * Handles one IPC WebView message and then closes. onCreate loads the native library when
 * NDKHelper allows it, then passes the message type, message, URL and extra JSON from the
 * launching intent to WebViewMsgUtils.handleMsg, and finishes right away.
 */
package com.fenvitix.webview.ipc;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvitix.foundation.INTLLog;
import com.fenvitix.foundation.NDKHelper;
import com.fenvitix.webview.WebViewMsgUtils;

/**
 * 处理IPC WebView消息后立即结束的Activity
 */

public class WebViewIPCActivity extends AppCompatActivity {

	private static String SO_NAME = "INTLCore";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Loading runs before the intent check, so it happens even when there is no intent to
		// handle.
		loadSO();
		INTLLog.i("onCreate invoked");
		Intent intent = getIntent();
		if (intent == null) {
			INTLLog.i("Intent to WebViewIpcActivity is null");
			finish();
			return;
		}

		// 处理INTL WebView的IPC消息
		WebViewMsgUtils.handleMsg(intent.getIntExtra("ipc_webview_msg_type", 0),
				intent.getStringExtra("ipc_webview_msg"),
				intent.getStringExtra("jsUrl"),
				intent.getStringExtra("webview_key_extra_json")
				);
		// Finishing in onCreate, after the handler returns, means the activity never stays on
		// screen.
		finish();
	}

	private void loadSO(){
		if (NDKHelper.loadSO()) {
			try {
				System.loadLibrary(SO_NAME);
				INTLLog.i(SO_NAME + ".so library is loaded");
			} catch (Throwable e) {
				INTLLog.e(SO_NAME + ".so loading failed.");
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		INTLLog.i("onActivityResult invoked");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		INTLLog.i("onDestroy invoked");
	}
}
