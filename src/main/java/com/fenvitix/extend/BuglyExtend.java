/*
 * Sets the app version recorded by Bugly crash reports, using the application context of the
 * current activity.
 */
package com.fenvitix.extend;

import com.fenvitix.api.INTLSDK;
import com.fenvitix.foundation.INTLLog;
import com.tencent.bugly.crashreport.CrashReport;

public class BuglyExtend {

    public BuglyExtend(String seqID){
        INTLLog.i("[ " + seqID + "] BuglyExtend Constructor");
    }

    public String setBuglyAppVersion(String version, String seqID){
        // Without a current activity or its application context, the version is not set and only
        // an error is logged; the method returns null either way.
        if (INTLSDK.getActivityCur() != null && INTLSDK.getActivityCur().getApplicationContext() != null) {
            INTLLog.d("set bugly app version success, new version: "+version);
            CrashReport.setAppVersion(INTLSDK.getActivityCur().getApplicationContext(), version);
        }else{
            INTLLog.e("need init");
        }
        return null;
    }
}
