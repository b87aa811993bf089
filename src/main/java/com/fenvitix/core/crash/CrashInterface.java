package com.fenvitix.core.crash;

import java.util.HashMap;

/**
 * A crash reporting plug-in, made by the core by class name: initCrash() starts the reporter, then
 * the core hands it the game's breadcrumbs, user data and caught exceptions.
 */
public interface CrashInterface {
    /**
     * Starts the reporter; logs, user values and exceptions are meant to come after it.
     */
    void initCrash();

    void logCrashInfo(int level, String tag, String log);

    void setCrashUserValue(String key, String value);

    void setCrashUserId(String userId);

    void reportException(int exType, String errorName, String errorMsg, String errorStack, HashMap<String, String> mapData);
}
