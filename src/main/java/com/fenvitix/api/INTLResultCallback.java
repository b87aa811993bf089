/*
 * Generic callback that receives one result of type T through onResult.
 */
package com.fenvitix.api;

public interface INTLResultCallback<T> {
    void onResult(T result);
}
