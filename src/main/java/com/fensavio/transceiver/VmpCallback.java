package com.fensavio.transceiver;

/**
 * The caller's result channel: local tasks and the latency monitor hand their results to it as
 * text, a JSON object under "localTaskApi" or the monitor's array of delays.
 */
public interface VmpCallback {
    void notifySystemInfo(String info);
}
