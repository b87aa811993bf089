// Stand-in for Tencent Bugly's CrashReport: keeps the app id and strategy it is started with and
// each user id, user value, app version and exception the app gives it (see
// com.fenvitix.stub.SdkCalls). A posted exception is handed first to the strategy's crash callback,
// unless the strategy closes it, and kept with the extras the callback answers.
package com.tencent.bugly.crashreport;

import android.content.Context;

import com.fenvitix.stub.SdkCalls;

import java.util.Map;

public class CrashReport {
    private static volatile UserStrategy started;

    private CrashReport() {
    }

    public static class UserStrategy {
        long appReportDelay;
        boolean closeErrorCallback;
        String deviceID;
        CrashHandleCallback crashHandleCallback;
        String appVersion;
        String appChannel;

        public UserStrategy(Context context) {
        }

        public void setAppReportDelay(long delayMillis) {
            appReportDelay = delayMillis;
        }

        public void setCloseErrorCallback(boolean close) {
            closeErrorCallback = close;
        }

        public void setDeviceID(String id) {
            deviceID = id;
        }

        public void setCrashHandleCallback(CrashHandleCallback callback) {
            crashHandleCallback = callback;
        }

        public void setAppVersion(String version) {
            appVersion = version;
        }

        public void setAppChannel(String channel) {
            appChannel = channel;
        }
    }

    /** Told of each crash or posted exception; its answer is added to the report. */
    public static class CrashHandleCallback {
        public synchronized Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage, String errorStack) {
            return null;
        }

        public synchronized byte[] onCrashHandleStart2GetExtraDatas(int crashType, String errorType, String errorMessage, String errorStack) {
            return null;
        }
    }

    public static void initCrashReport(Context context, String appId, boolean isDebug, UserStrategy strategy) {
        started = strategy;
        SdkCalls.keep("Bugly.initCrashReport", appId, isDebug, strategy.appReportDelay, strategy.closeErrorCallback,
                strategy.deviceID, strategy.appVersion, strategy.appChannel);
    }

    public static void setServerUrl(String url) {
        SdkCalls.keep("Bugly.setServerUrl", url);
    }

    /**
     * Fixed in this stub; Bugly returns its own SDK version.
     */
    public static String getBuglyVersion(Context context) {
        return "stand-in";
    }

    public static void putUserData(Context context, String key, String value) {
        SdkCalls.keep("Bugly.putUserData", key, value);
    }

    public static void setUserId(String userId) {
        SdkCalls.keep("Bugly.setUserId", userId);
    }

    public static void setAppVersion(Context context, String version) {
        SdkCalls.keep("Bugly.setAppVersion", version);
    }

    public static void postException(int category, String errorType, String errorMessage, String errorStack, Map<String, String> extraInfo) {
        UserStrategy strategy = started;
        Map<String, String> extras = null;
        if (strategy != null && strategy.crashHandleCallback != null && !strategy.closeErrorCallback) {
            extras = strategy.crashHandleCallback.onCrashHandleStart(category, errorType, errorMessage, errorStack);
        }
        SdkCalls.keep("Bugly.postException", category, errorType, errorMessage, errorStack, extraInfo, extras);
    }
}
