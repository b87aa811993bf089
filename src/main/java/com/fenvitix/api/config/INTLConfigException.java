/*
 * Unchecked exception whose message names the config key with an invalid value.
 */
package com.fenvitix.api.config;

public final class INTLConfigException extends RuntimeException {
    public INTLConfigException(String key) {
        super(String.format("Invalid key-value pair for [%s]. Please double check INTLConfig.ini or RemoteConfig.", key));
    }
}
