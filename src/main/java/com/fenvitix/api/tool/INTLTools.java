package com.fenvitix.api.tool;

public class INTLTools {
    /** The channel id this build is configured with; "" when none is set. */
    public static String getConfigChannelID(String seqID) {
        // Returns "" when the key is missing.
        String channelID = com.fenvitix.api.config.INTLConfig.getConfig("CHANNEL_ID", "");
        com.fenvitix.foundation.INTLLog.i("[ " + seqID + " ] config channel id : " + channelID);
        return channelID;
    }

    /** True when the package is installed (and visible to this app). */
    public static boolean isAppInstalled(android.content.Context context, String packageName) {
        try {
            // Flags 0 ask for no extra package details.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
