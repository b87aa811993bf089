// Stand-in for Tencent IMSDK's error-code table (com.tencent.imsdk.android.base.IMSDKErrCode): the
// SDK itself is not here, so initializing it only notes the app it runs in.
package com.tencent.imsdk.android.base;

import android.content.Context;

import com.tencent.imsdk.android.tools.log.IMLogger;

public class IMSDKErrCode {
    public static void initialize(Context context) {
        IMLogger.d("IMSDKErrCode initialized for " + context.getPackageName());
    }
}
