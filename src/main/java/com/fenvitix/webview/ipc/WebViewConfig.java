package com.fenvitix.webview.ipc;

/**
 * Source of key-value settings for the IPC WebView; each key maps to one string value.
 */
public interface WebViewConfig {

    /**
     * 获取配置
     *
     * @param key 配置KEY
     * @return KEY对应的配置VALUE
     */
    String getConfig(String key);
}
