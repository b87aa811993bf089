package com.fenvitix.foundation;

import android.app.Activity;

/**
 * Loads the native core and remembers whether it is there, so results are only handed to native
 * code once it can take them.
 */
public class NDKHelper {
    private static final String SO_NAME = "INTLCore";
    /**
     * Volatile, so a load done on one thread is seen by checks on other threads.
     */
    private static volatile boolean mSOLoaded = false;
    private static Activity mActivity;

    public static void setActivity(Activity activity) {
        mActivity = activity;
    }

    public static void setSOLoaded(boolean loaded) {
        mSOLoaded = loaded;
    }

    public static boolean checkSOLoaded() {
        return mSOLoaded;
    }

    /**
     * Loads the core library; true when it is loaded, which is also what checkSOLoaded reports
     * from then on.
     */
    public static boolean loadSO() {
        try {
            System.loadLibrary(SO_NAME);
            mSOLoaded = true;
        } catch (Throwable t) {
            INTLLog.e(SO_NAME + ".so loading failed: " + t.getMessage());
            mSOLoaded = false;
        }
        return mSOLoaded;
    }
}
