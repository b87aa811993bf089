// Stand-in for Tencent IMSDK's configuration (com.tencent.imsdk.android.api.config.IMSDKConfig):
// the SDK itself is not here, so initializing it only notes the app it runs in.
package com.tencent.imsdk.android.api.config;

import android.content.Context;

import com.tencent.imsdk.android.tools.log.IMLogger;

public class IMSDKConfig {
    public static void initialize(Context context) {
        IMLogger.d("IMSDKConfig initialized for " + context.getPackageName());
    }
}
