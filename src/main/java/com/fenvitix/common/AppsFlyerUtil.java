/*
 * Reads the AppsFlyer SDK version from the AppsFlyerLib singleton, logs it with the sequence ID
 * and returns it.
 */
package com.fenvitix.common;

import com.appsflyer.AppsFlyerLib;
import com.fenvitix.foundation.INTLLog;

public class AppsFlyerUtil {

    public static String getSDKVersion(String seqID) {
        String sdkVersion = AppsFlyerLib.getInstance().getSdkVersion();
        INTLLog.e("[ " + seqID + " ] sdkVersion : " + sdkVersion);
        return sdkVersion;
    }

}
