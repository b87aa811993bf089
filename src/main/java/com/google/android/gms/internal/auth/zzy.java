/*
 * Callback whose zzb passes the status, the bundle and the stored TaskCompletionSource to
 * zzab.access$8000.
 */
package com.google.android.gms.internal.auth;

import android.os.Bundle;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.TaskCompletionSource;

final class zzy extends zzj {
    /**
     * Given to zzab.access$8000 on each zzb call.
     */
    final TaskCompletionSource zza;

    zzy(zzab authClient, TaskCompletionSource taskCompletionSource) {
        this.zza = taskCompletionSource;
    }

    @Override
    public final void zzb(Status status, Bundle bundle) {
        zzab.access$8000(status, bundle, this.zza);
    }
}
