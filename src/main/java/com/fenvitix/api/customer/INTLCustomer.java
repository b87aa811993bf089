package com.fenvitix.api.customer;

/**
 * Customer-service API answered by the native core.
 */
public class INTLCustomer {
    /**
     * Opens the self-help page of this FAQ id.
     */
    public static native void openSelfHelpPage(int helpId);
}
