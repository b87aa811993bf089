package com.fenvitix.api.analytics;

/**
 * Observer that the game hands to the native core for crash reports.
 */
public interface INTLCrashObserver {
}
