package com.fenvitix.core.interfaces;

/**
 * Told each new push token.
 */
public interface INewToken {
    /**
     * Called with each new push token as it arrives.
     */
    void onNewToken(String token);
}
