/*
 * Holds the LINE channel constants, config lookups and the single static LineApiClient that
 * LineAuth copies. initialize builds that client once, and only if an activity exists and
 * LINE_CHANNEL_ID is non-empty; otherwise the field stays null. It reports the plugin on every
 * call that has an activity. The config getters read INTLConfig on each call, so a config change
 * shows in later calls.
 */
package com.fenvitix.common;

import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.config.INTLConfig;
import com.fenvitix.foundation.EmptyUtils;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;
import com.linecorp.linesdk.api.LineApiClient;
import com.linecorp.linesdk.api.LineApiClientBuilder;

public class LineUtil {

    public static final int INTL_LINE_CHANNELID = 14;
    public static final String INTL_LINE_CHANNEL = "Line";
    public static final String INTL_LINE_PLUGIN = "INTLLine";
    public static final String LINE_CHANNEL_APPID = "LINE_CHANNEL_ID";
    public static final String LINE_CHECK_SDK_VERSION_ENABLE = "LINE_CHECK_SDK_VERSION_ENABLE";
    /**
     * Written only by initialize and read by LineAuth's constructor; it is null until a build
     * succeeds.
     */
    public static LineApiClient lineApiClient;

    public static String getLineChannelID() {
        return INTLConfig.getConfig(LINE_CHANNEL_APPID, "");
    }

    /**
     * Passes true as the fallback to INTLConfig.getConfig, so LineAuth's OS check runs unless the
     * key turns it off.
     */
    public static boolean checkSDKVersionIsEnable() {
        return INTLConfig.getConfig(LINE_CHECK_SDK_VERSION_ENABLE, true);
    }

    /**
     * Returns a fixed version string; the catch only logs and would leave the empty-string
     * default.
     */
    public static String getLineSDKVersion(String seqID) {
        String sdkVersion = "";
        try {
            sdkVersion = "5.4.0";
        } catch (Exception e) {
            INTLLog.e("[ " + seqID + " ] catch exception : " + e.getMessage());
        }
        return sdkVersion;
    }

    public static void initialize(String seqID) {
        if (INTLSDK.getActivity() != null) {
            //初始化Line
            if (lineApiClient == null) {
                // An empty channel ID only logs and leaves lineApiClient null; the next call tries
                // again, because the null check comes first.
                if (EmptyUtils.isEmpty(LineUtil.getLineChannelID())) {
                    INTLLog.i("[ " + seqID + " ] config " + LineUtil.LINE_CHANNEL_APPID + " is empty !");
                } else {
                    INTLLog.i("[ " + seqID + " ] " + LineUtil.LINE_CHANNEL_APPID + " is " + LineUtil.getLineChannelID());
                    lineApiClient = new LineApiClientBuilder(INTLSDK.getActivity(), LineUtil.getLineChannelID()).build();
                }
            }
            IT.reportPlugin(INTL_LINE_PLUGIN, "1.8.00.369", INTL_LINE_CHANNEL, getLineSDKVersion(seqID), seqID);
        } else {
            INTLLog.e("[ " + seqID + " ]must execute INTLSDK.initialize() first !!!");
        }
    }

}
