/*
 * Looks up the AppsFlyer device ID for the current activity, returns it, and also passes it on as
 * an extend result under 1301 with the caller's sequence ID.
 */
package com.fenvitix.extend;

import android.app.Activity;

import com.appsflyer.AppsFlyerLib;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.extend.INTLExtendResult;
import com.fenvitix.core.INTLMethodID;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;

public class AppsFlyerExtend {

    public AppsFlyerExtend(String seqID) {
        INTLLog.i("[ " + seqID + "] AppsFlyerExtend initialize");
    }

    @SuppressWarnings("unused")
    public String getAppsFlyerUID(String unUsed, String seqID) {
        INTLLog.i("[ " + seqID + "] AppsFlyerExtend getAppsFlyerUID");
        Activity activity = INTLSDK.getActivity();
        String Uid = "";
        if (activity == null) {
            INTLLog.e("getAppsFlyerUID error, INTLSDK.getActivity() is null");
        } else {
            Uid = AppsFlyerLib.getInstance().getAppsFlyerUID(activity);
        }
        // A null ID from the library becomes an empty string. An empty ID, whether from a missing
        // activity or from the library, gives return code 3, and any other ID gives 0.
        Uid = Uid != null ? Uid : "";
        int retCode = Uid.isEmpty() ? 3 : 0;
        INTLExtendResult ret = new INTLExtendResult(INTLMethodID.INTL_METHOD_ID_EXTEND_INVOKE, retCode, "AppsFlyer", "getAppsFlyerUID");
        ret.ret_msg_ = Uid;
        IT.onPluginRetCallback(1301, ret, seqID);
        return Uid;
    }
}
