/*
 * Only keeps the settings. Unlike Facebook's, sdkInitialize reads no app id from the manifest, and
 * the debug and logging switches change nothing.
 */
package com.facebook;

import android.content.Context;

import java.util.EnumSet;
import java.util.Set;

/**
 * Stand-in for the Facebook SDK's FacebookSdk: keeps the app id, the application context, the
 * debug switch and the logging behaviours the app sets.
 */
public final class FacebookSdk {
    private static final String SDK_VERSION = "stand-in";
    private static volatile Context applicationContext;
    private static volatile String applicationId;
    private static volatile boolean debugEnabled;
    private static final Set<LoggingBehavior> loggingBehaviors = EnumSet.noneOf(LoggingBehavior.class);

    private FacebookSdk() {
    }

    public static boolean isInitialized() {
        return applicationContext != null;
    }

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static void setApplicationId(String appId) {
        applicationId = appId;
    }

    public static String getApplicationId() {
        return applicationId;
    }

    public static void setIsDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static void addLoggingBehavior(LoggingBehavior behavior) {
        synchronized (loggingBehaviors) {
            loggingBehaviors.add(behavior);
        }
    }

    public static String getSdkVersion() {
        return SDK_VERSION;
    }
}
