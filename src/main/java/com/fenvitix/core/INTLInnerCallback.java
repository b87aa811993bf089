package com.fenvitix.core;

import com.fenvitix.api.INTLResult;

/**
 * An answer inside the SDK that comes later: onNotify gets the data asked for, onResult a failure
 * to report as it is.
 */
public abstract class INTLInnerCallback<T> {
    /**
     * Null when the callback is built with the no-argument constructor.
     */
    protected String mSeqID;

    public INTLInnerCallback() {
    }

    public INTLInnerCallback(String seqID) {
        this.mSeqID = seqID;
    }

    public abstract void onNotify(T data);

    public abstract void onResult(INTLResult result);
}
