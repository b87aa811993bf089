/*
 * Holds the Facebook channel constants and sets up the Facebook SDK once an activity exists.
 * initialize reads the app ID from INTLConfig, initializes the SDK with the application context
 * only if it is not already initialized, then applies the debug and logging settings. It then
 * reports the plugin, and getSDKVersion reads the SDK's version string.
 */
package com.fenvitix.common;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.config.INTLConfig;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;

public class FacebookUtil {

    public static final int FACEBOOK_CHANNELID = 4;
    public static final String FACEBOOK_CHANNEL = "Facebook";
    public static final String FACEBOOK_PLUGIN = "INTLFacebook";
    public static final String FACEBOOK_APP_ID = "FACEBOOK_APP_ID";
    public static final String FACEBOOK_PACKAGE_NAME = "com.facebook.katana";

    /**
     * Does nothing but log a warning when INTLSDK has no activity yet, so INTLSDK.initialize()
     * must run first. Repeated calls skip the app ID and init step but repeat the settings and the
     * report.
     */
    public static void initialize(String seqID) {
        if (INTLSDK.getActivity() != null) {
            //初始化Facebook
            if (!FacebookSdk.isInitialized()) {
                // A missing FACEBOOK_APP_ID gives the empty-string fallback, which is still passed
                // to setApplicationId.
                String fb_app_id = INTLConfig.getConfig(FACEBOOK_APP_ID, "");
                INTLLog.i("[ " + seqID + " ] facebook app id : " + fb_app_id);
                FacebookSdk.setApplicationId(fb_app_id);
                FacebookSdk.sdkInitialize(INTLSDK.getActivity().getApplicationContext());
            } else {
                INTLLog.w("[ " + seqID + " ] Facebook has init, not need to init again");
            }
            // Debug mode comes from IT.getDebugMode for the Facebook channel, with false as the
            // default. APP_EVENTS logging is added on every call that gets here.
            FacebookSdk.setIsDebugEnabled(IT.getDebugMode(FACEBOOK_CHANNEL, false));
            FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);

            IT.reportPlugin(FACEBOOK_PLUGIN, "1.16.02.001", FACEBOOK_CHANNEL, FacebookSdk.getSdkVersion(), seqID);
        } else {
            INTLLog.w("[ " + seqID + "] must execute INTLSDK.initialize() first !!!");
        }
    }

    public static String getSDKVersion(String seqID) {
        String sdkVersion = FacebookSdk.getSdkVersion();
        INTLLog.e("[ " + seqID + " ] sdkVersion : " + sdkVersion);
        return sdkVersion;
    }
}
