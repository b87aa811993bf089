package com.fenvitix.api.auth;

/**
 * Observer that the game hands to the native core for auth results.
 */
public interface INTLAuthObserver {
}
