package com.fenvitix.api.analytics;

/**
 * Observer that the game hands to the native core for the device level.
 */
public interface INTLDeviceLevelObserver {
}
