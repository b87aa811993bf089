package com.fenvitix.tools;

import com.fenvitix.api.INTLResult;
import com.fenvitix.foundation.INTLLog;

/**
 * Helpers shared by the plug-ins, and the way their results reach the native core.
 */
public class IT {

    /**
     * Hands a plug-in's result, as JSON, to the core, which passes it to the observer registered
     * under observerId.
     */
    public static void onPluginRetCallback(int observerId, INTLResult result, String seqId) {
        String json = result == null ? "{}" : result.toJSONString();
        INTLLog.i("[" + seqId + "] observer " + observerId + ", result " + json);
        onPluginRetCallbackNative(observerId, json, seqId);
    }

    private static native void onPluginRetCallbackNative(int observerId, String resultJson, String seqId);
}
