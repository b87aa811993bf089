package com.fenvitix.api.push;

/**
 * Observer that the game hands to the native core for push results.
 */
public interface INTLPushObserver {
}
