// Stand-in for Tencent IMSDK's logger (com.tencent.imsdk.android.tools.log.IMLogger): every line goes
// to logcat under one tag.
package com.tencent.imsdk.android.tools.log;

import android.util.Log;

public class IMLogger {
    private static final String TAG = "IMSDK";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String msg, Throwable throwable) {
        Log.e(TAG, String.valueOf(msg), throwable);
    }
}
