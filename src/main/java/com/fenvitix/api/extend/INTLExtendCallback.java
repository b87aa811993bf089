package com.fenvitix.api.extend;

/**
 * Callbacks the game hands to the native core with the Se* calls.
 */
public class INTLExtendCallback {
    /**
     * Marker interfaces with no methods; they only type what is passed.
     */
    public interface SeUserInfoCallback {
    }

    public interface SeSessionIdCallback {
    }

    public interface SeTokenCallback {
    }

    public interface SeCreateWorldCallback {
    }
}
