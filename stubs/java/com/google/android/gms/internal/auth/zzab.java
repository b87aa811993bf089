package com.google.android.gms.internal.auth;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Stand-in for Play services' internal auth client, through which the copied callbacks (zzw-zzz)
 * settle their tasks: with the payload when the status is a success, else with an ApiException.
 */
class zzab {

    @SuppressWarnings("unchecked")
    static void access$8000(Status status, Object result, TaskCompletionSource taskCompletionSource) {
        if (status.isSuccess()) {
            taskCompletionSource.setResult(result);
        } else {
            taskCompletionSource.setException(new ApiException(status));
        }
    }
}
