// Stand-in for the LiteAV player SDK's common helpers (the SDK is not part of this project): the
// version string of this stand-in.
package com.tencent.liteav.basic.util;

public class TXCCommonUtil {
    /**
     * Fixed in this stub; LiteAV returns its own SDK version.
     */
    public static String getSDKVersionStr() {
        return "0.0.0-stand-in";
    }
}
