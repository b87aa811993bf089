package com.fenvitix.webview.ipc;

/**
 * Log sink with one method per level: info, debug, warning and error.
 */
public interface WebViewLogger {

    /**
     * 打印INFO级别日志
     *
     * @param log 日志内容
     */
    void i(String log);

    /**
     * 打印DEBUG级别日志
     *
     * @param log 日志内容
     */
    void d(String log);

    /**
     * 打印WARNING级别日志
     *
     * @param log 日志内容
     */
    void w(String log);

    /**
     * 打印ERROR级别日志
     *
     * @param log 日志内容
     */
    void e(String log);

}
