/*
 * Binder status callback: onResult passes the status, with no bundle, and the stored
 * TaskCompletionSource to zzab.access$8000.
 */
package com.google.android.gms.internal.auth;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.IStatusCallback;
import com.google.android.gms.tasks.TaskCompletionSource;

final class zzx extends IStatusCallback.Stub {
    final TaskCompletionSource zza;

    zzx(zzab authClient, TaskCompletionSource taskCompletionSource) {
        this.zza = taskCompletionSource;
    }

    @Override
    public final void onResult(Status status) {
        // The null takes the place of the bundle that the other callbacks pass.
        zzab.access$8000(status, null, this.zza);
    }
}
