package com.fenvitix.api.tool;

public class INTLTools {
    /** The channel id this build is configured with; "" when none is set. */
    public static String getConfigChannelID(String seqID) {
        String channelID = com.fenvitix.api.config.INTLConfig.getConfig("CHANNEL_ID", "");
        com.fenvitix.foundation.INTLLog.i("[ " + seqID + " ] config channel id : " + channelID);
        return channelID;
    }
}
