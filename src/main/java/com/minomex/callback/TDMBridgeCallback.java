package com.minomex.callback;

/**
 * java interface for TDM Bridge callback
 */
public interface TDMBridgeCallback {
    /**
     * Result codes passed to onResult.
     */
    static final int SUCCESS = 0;
    static final int ERROR_PARAMS = 1;
    static final int ERROR_FAILED = 2;
    //  结果
    void    onResult(String method, int code, Object result);
}
