// Stand-in for the MNA SDK's MNAPlatform (found by reflection): MNAInit keeps what it is given (see
// com.fenvitix.stub.SdkCalls); MNAManager measures only after it.
package com.cmocmna.sdk;

import android.content.Context;

import com.fenvitix.stub.SdkCalls;

public class MNAPlatform {
    static volatile boolean initialized;

    public static void MNAInit(Context context, String appId, boolean debug, int zoneId, boolean flag1,
                               boolean flag2, String userId) {
        SdkCalls.keep("MNA.MNAInit", appId, debug, zoneId, flag1, flag2, userId);
        initialized = context != null;
    }
}
