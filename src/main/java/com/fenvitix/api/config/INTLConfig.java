/*
 * Reads and writes key-value configuration kept on the native side, grouped by a project id. The
 * native methods take the project id explicitly, and the Java overloads without one use
 * PROJECT_INTL. The boolean, int and long getConfig overloads fetch the value as text through
 * getConfig(key, default) and convert it in Java, so all of them read from the INTL project.
 */
package com.fenvitix.api.config;

import com.fenvitix.foundation.INTLLog;

import java.util.HashMap;

public class INTLConfig{

    public static final String ADJUST_LOGIN_EVENT_TOKEN_ANDROID = "ADJUST_LOGIN_EVENT_TOKEN_ANDROID";
    public static final String ADJUST_REGISTER_EVENT_TOKEN_ANDROID = "ADJUST_REGISTER_EVENT_TOKEN_ANDROID";

    /**
     * 启用在AIHelp经典问题中提供转人工服务的用户标签
     */
    public static final String AIHELP_ALWAYS_SHOW_HUMAN_SUPPORT = "AIHELP_ALWAYS_SHOW_HUMAN_SUPPORT";
    public static final String ANALYTICS_AUTH_REPORT_ENABLE = "ANALYTICS_AUTH_REPORT_ENABLE";

    /**
     * 应用内配置项目的ProjectID
    */
    public static final String PROJECT_INTL = "INTL";
    public static final String PROJECT_APAS = "APAS";
    
    public static final int DEFAULT_AUTH_OVERTIME = 45;

    /**
     * @brief Set configuration for a project
     * @param config hash map object
     * @param projectId project id
     * @return set config result
     */
    public native static boolean setConfig(HashMap<String, String> config, String projectId);

    public native static boolean isINTLProductionEnvironment();

    /**
     * @return set config result
     */
    public static boolean setConfig(HashMap<String, String> config) {
        return setConfig(config, PROJECT_INTL);
    }


    public native static String getConfig(String configKey, String defaultValue, String projectId);

    public native static boolean getBool(String configKey, boolean defaultValue, String projectId);

    /**
     * The default is passed down as "1" or "0", and only an exact "1" comes back as true, so a
     * stored "true" or "yes" yields false.
     */
    public static boolean getConfig(String configKey, boolean defaultValue) {
        String value = getConfig(configKey, defaultValue ? "1" : "0");
        return "1".equals(value);
    }

    /**
     * A value that is not an integer, such as "12a", or a null return makes parseInt throw
     * NumberFormatException. The message is then logged and -1 is returned rather than
     * defaultValue.
     */
    public static int getConfig(String configKey, int defaultValue) {
        String value = String.valueOf(defaultValue);
        try {
            value = getConfig(configKey, value);
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            INTLLog.d("catch exception : " + e.getMessage());
            return -1;
        }
    }

    /**
     * Behaves like the int overload: text that does not parse, or null, is logged and yields -1.
     */
    public static long getConfig(String configKey, long defaultValue) {
        String value = String.valueOf(defaultValue);
        try {
            value = getConfig(configKey, value);
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            INTLLog.d("catch exception : " + e.getMessage());
            return -1;
        }
    }

    public native static String getString(String key, String value, String projectId);

    /**
     * @brief Get the Twitter url.
     * @return the Twitter url.
     */
    public native static String getTwitterUrl();

    public static String getConfig(String configKey, String defaultValue) {
        return getConfig(configKey, defaultValue, PROJECT_INTL);
    }

    public static boolean getBool(String configKey, boolean defaultValue) {
        return getBool(configKey, defaultValue, PROJECT_INTL);
    }

	public static String getString(String key, String value) {
        return getString(key, value, PROJECT_INTL);
    }
    

    public static native void setProjectID(String projectID);
}
