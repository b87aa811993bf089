package com.google.android.gms.common.api.internal;

import com.google.android.gms.common.api.Status;

/**
 * Stand-in for Play services' IStatusCallback: how a call that returns only a Status answers.
 */
public interface IStatusCallback {
    void onResult(Status status);

    abstract class Stub implements IStatusCallback {
    }
}
