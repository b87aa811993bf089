/*
 * Connects the SDK's crash interface to the Bugly crash reporter. initCrash reads settings from
 * INTLConfig and builds a CrashReport.UserStrategy with the report delay, device id, app version,
 * channel and crash callback. It then starts the reporter, sets the user id and server URL, and
 * records the plugin version. The later calls logCrashInfo, setCrashUserValue, setCrashUserId and
 * reportException each write a local INTLLog line and then pass straight through to BuglyLog or
 * CrashReport. The crash callback runs at crash time and adds the analytics attachment message to
 * the data returned to the reporter.
 */
package com.fenvitix.crash;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.analytics.INTLAnalytics;
import com.fenvitix.api.auth.INTLAuth;
import com.fenvitix.api.auth.INTLAuthResult;
import com.fenvitix.api.config.INTLConfig;
import com.fenvitix.api.tool.INTLTools;
import com.fenvitix.core.crash.CrashInterface;
import com.fenvitix.foundation.EmptyUtils;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;
import com.tencent.bugly.crashreport.BuglyLog;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.HashMap;
import java.util.Map;

public class BuglyCrash implements CrashInterface {
    /**
     * Channel name and plugin name sent with the plugin version report at the end of initCrash.
     */
    private static final String INTL_BUGLY_CHANNEL = "Bugly";
    private static final String INTL_BUGLY_PLUGIN = "INTLBugly";

    /**
     * Config keys read in initCrash. BUGLY_LOG_ENABLE is the name passed to IT.getDebugMode, not
     * an INTLConfig key.
     */
    private static final String BUGLY_APP_ID = "BUGLY_APP_ID_ANDROID";
    private static final String BUGLY_LOG_ENABLE = "Bugly";
    private static final String BUGLY_CLOSE_ERROR_CALLBACK_ANDROID_ENABLE = "BUGLY_CLOSE_ERROR_CALLBACK_ANDROID_ENABLE";
    private static final String BUGLY_REPORT_URL = "BUGLY_REPORT_URL_ANDROID";
    private static final String BUGLY_APP_VERSION = "BUGLY_APP_VERSION";
    /**
     * Given to setAppReportDelay on the strategy.
     */
    private static final long BUGLY_REPORT_DELAY = 5000;

    /**
     * Levels accepted by logCrashInfo. Level 0 and any value outside 0 to 5 send nothing to
     * BuglyLog.
     */
    private static final int LogLevelSilent = 0;
    private static final int LogLevelError = 1;
    private static final int LogLevelWarn = 2;
    private static final int LogLevelInfo = 3;
    private static final int LogLevelDebug = 4;
    private static final int LogLevelVerbose = 5;

    public void initCrash() {
        INTLLog.i("init invoked");

        // Without an app id the reporter is never started, so every later setting in this method
        // is skipped too.
        String bugly_app_id = INTLConfig.getConfig(BUGLY_APP_ID, "");
        if (EmptyUtils.isEmpty(bugly_app_id)) {
            INTLLog.e("Bugly init failed, need app id");
            return;
        }

        // Requires INTLSDK.getActivityCur() to return an activity. Its application context is what
        // the strategy and the reporter receive.
        Context context = INTLSDK.getActivityCur().getApplicationContext();
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        strategy.setAppReportDelay(BUGLY_REPORT_DELAY);

        // The default false keeps the error callback on unless the config turns it off.
        boolean isClosedCallback = INTLConfig.getConfig(BUGLY_CLOSE_ERROR_CALLBACK_ANDROID_ENABLE, false);
        strategy.setCloseErrorCallback(isClosedCallback);

        // The ID from IT.getUUId becomes the device id attached to reports.
        String uniqueID = IT.getUUId();
        strategy.setDeviceID(uniqueID);
        INTLLog.i("XuanWuID is:" + uniqueID);

        // The callback is set on the strategy before initCrashReport, so it is in force from the
        // moment the reporter starts.
        strategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback() {
            @Override
            synchronized public Map<String, String> onCrashHandleStart(int crashType, String errorType,
                                                                       String errorMessage, String errorStack) {
                // Maps the numeric crash type to a name used only in the log line. For example,
                // crashType 2 logs typeName JAVA_NATIVE and 7 logs unknown.
                String crashTypeName;
                switch (crashType) {
                    case 0:
                        crashTypeName = "JAVA_CRASH";
                        break;

                    case 1:
                        crashTypeName = "JAVA_CATCH";
                        break;

                    case 2:
                        crashTypeName = "JAVA_NATIVE";
                        break;

                    case 3:
                        crashTypeName = "JAVA_U3D";
                        break;

                    default:
                        crashTypeName = "unknown";
                }
                INTLLog.i(
                    "Crash happen type : " + crashType +
                    ", typeName : " + crashTypeName +
                    ", errorType : " + errorType +
                    ", errorMessage : " + errorMessage +
                    ", errorStack: " + errorStack
                );

                // The base implementation may return null, so a fresh map is made in that case
                // before extras are added.
                Map<String, String> extras = super.onCrashHandleStart(crashType, errorType, errorMessage, errorStack);
                if (null == extras) {
                    extras = new HashMap<>();
                }

                // Any exception here, including one from a null attachment message, is caught and
                // logged, so the method still returns the extras map.
                try {
                    String extraMessage = INTLAnalytics.attachmentMessageForException();
                    if (extraMessage.length() > 0) {
                        INTLLog.i("bugly extra message report ok, message : " + extraMessage);
                        // Stored under extmsg only when non-empty; an empty string adds no key.
                        extras.put("extmsg", extraMessage);
                    } else {
                        INTLLog.i("bugly extra message is empty");
                    }
                } catch (Exception e) {
                    INTLLog.e("onCrashHandleStart extra message report error, message : " + e.getMessage());
                }
                return extras;
            }

            @Override
            public byte[] onCrashHandleStart2GetExtraDatas(int crashType,
                                                           String errorType,
                                                           String errorMessage,
                                                           String errorStack) {
                // No binary extra data is attached to crash reports.
                return null;
            }
        });

        // 配置的bugly版本优先，否则使用应用版本
        String buglyAppVersion = INTLConfig.getConfig(BUGLY_APP_VERSION, "");
        // With BUGLY_APP_VERSION set to 2.0, that value is used. When it is unset, the package
        // version is used instead, e.g. 1.4.37 from versionName 1.4 and versionCode 37.
        if (EmptyUtils.isNonEmpty(buglyAppVersion)) {
            strategy.setAppVersion(buglyAppVersion);
            INTLLog.i("BuglyStat setAppVersion buglyAppVersion : " + buglyAppVersion);
        } else {
            String defaultVersion = getAppVersionNameAndCode(context);
            strategy.setAppVersion(defaultVersion);
            INTLLog.i("BuglyStat setAppVersion defaultVersion : " + defaultVersion);
        }

        // Channel from INTLTools, with an empty string as the fallback argument.
        String channelID = INTLTools.getConfigChannelID("");
        strategy.setAppChannel(channelID);

        boolean enableDebug = IT.getDebugMode(BUGLY_LOG_ENABLE, false);
        INTLLog.i("Bugly init Crash Report id: " + bugly_app_id + "  isDebug : " + enableDebug);
        // Starts the reporter with everything configured above, so the strategy must be complete
        // before this call.
        CrashReport.initCrashReport(context, bugly_app_id, enableDebug, strategy);

        // init bugly userID
        String openID = getOpenId();
        // The user id is applied after init. With no logged-in openid it is the literal string
        // Unknown.
        INTLLog.i("Bugly setUserId with: " + openID);
        setCrashUserId(openID);

        // 使用配置中的上报地址
        String serverURL = INTLConfig.getConfig(BUGLY_REPORT_URL, "");
        // Set after init. An empty config value is passed through unchanged as the server URL.
        CrashReport.setServerUrl(serverURL);
        INTLLog.i("setServerUrl with " + BUGLY_REPORT_URL + " : " + serverURL);

        String plugin_version = "1.13.00.424";
        // Records this plugin's version alongside the Bugly library version for the plugin report.
        String sdk_version = CrashReport.getBuglyVersion(context);
        IT.reportPlugin(INTL_BUGLY_PLUGIN, plugin_version, INTL_BUGLY_CHANNEL, sdk_version,null);
    }

    public void logCrashInfo(int logLevel, String tag, String message) {
        // The local log line is written for every level, even for levels that send nothing to
        // Bugly.
        INTLLog.i("logInfo invoked, level : " + logLevel + ", tag : " + tag + ", log : " + message);

        // Levels 1 to 5 pick a BuglyLog method. Level 0 and any other value send nothing, e.g.
        // level 9 is dropped silently.
        switch (logLevel) {
            case LogLevelSilent:
                break;
            case LogLevelError:
                BuglyLog.e(tag, message);
                break;
            case LogLevelWarn:
                BuglyLog.w(tag, message);
                break;
            case LogLevelInfo:
                BuglyLog.i(tag, message);
                break;
            case LogLevelDebug:
                BuglyLog.d(tag, message);
                break;
            case LogLevelVerbose:
                BuglyLog.v(tag, message);
                break;
        }
    }

    public void setCrashUserValue(String key, String value) {
        INTLLog.i("setUserValue invoked, key : " + key + ", value : " + value);
        // Attaches the key and value, as given, to crash reports through the application context
        // of INTLSDK.getActivity().
        CrashReport.putUserData(INTLSDK.getActivity().getApplicationContext(), key, value);
    }

    public void setCrashUserId(String userID) {
        String theID = userID;
        // A null id is replaced with an empty string before it reaches CrashReport.
        if (theID == null) {
            theID = "";
        }
        CrashReport.setUserId(theID);
        INTLLog.i("set user id as " + theID);
    }

    /**
     * Builds the default report version from the package info as versionName, a dot, then
     * versionCode.
     */
    private String getAppVersionNameAndCode(Context context) {
        PackageManager pm = context.getPackageManager();
        String versionName = "";
        int versionCode= 0;
        try {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionCode = pi.versionCode;
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            INTLLog.i(" getAppVersionNameAndCode exception : " + e.getMessage());
        }

        // An empty name wins over any code: an empty name with code 12 still yields 1.0.
        if (EmptyUtils.isEmpty(versionName)) {
            INTLLog.e(" BuglyCrash versionName is null, plz check! ");
            return "1.0";
        }

        // A zero code leaves the name alone, e.g. 3.1 with code 0 stays 3.1.
        if (versionCode != 0) {
            versionName = versionName + "." + versionCode;
        }
        return versionName;
    }

    /**
     * Returns the logged-in openid, or Unknown when there is no auth result or its openid is
     * empty.
     */
    private String getOpenId() {
        String openId = null;
        INTLAuthResult authResult = INTLAuth.getAuthResult();
        if (authResult != null) {
            if (EmptyUtils.isNonEmpty(authResult.openid_)) {
                openId = authResult.openid_;
            }
        }
        if (openId == null) {
            openId = "Unknown";
        }
        return openId;
    }

    @Override
    public void reportException(int exType, String errorName, String errorMsg, String errorStack,
                                HashMap<String, String> mapData) {
        INTLLog.i("Bugly Crash reportException type : " + exType + " , exceptionName : " +
                errorName + " , exceptionMsg : " + errorMsg + " , exceptionStack : " + errorStack +
                " , extInfo : " + mapData);
        // All arguments, including a null mapData, are forwarded unchanged to
        // CrashReport.postException.
        CrashReport.postException(exType, errorName, errorMsg, errorStack, mapData);
    }
}
