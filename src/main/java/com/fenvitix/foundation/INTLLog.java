/*
 * Static wrappers over android.util.Log at four levels. String.valueOf turns a null message into
 * the text "null", so Log never receives a null message.
 */
package com.fenvitix.foundation;

import android.app.Activity;
import android.util.Log;

/**
 * SDK logger: every line goes to logcat under one tag.
 */
public class INTLLog {
    private static final String TAG = "INTL";
    private static Activity mActivity;

    public static void setActivity(Activity activity) {
        mActivity = activity;
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
