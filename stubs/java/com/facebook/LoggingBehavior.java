package com.facebook;

/**
 * Stand-in for the Facebook SDK's LoggingBehavior: what the SDK may log.
 */
public enum LoggingBehavior {
    APP_EVENTS
}
