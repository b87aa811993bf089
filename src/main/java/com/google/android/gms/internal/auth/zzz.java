/*
 * Callback whose zzb forwards the status and an AccountChangeEventsResponse, instead of a bundle,
 * with the stored TaskCompletionSource to zzab.access$8000.
 */
package com.google.android.gms.internal.auth;

import com.google.android.gms.auth.AccountChangeEventsResponse;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.TaskCompletionSource;

final class zzz extends zzl {
    final TaskCompletionSource zza;

    zzz(zzab authClient, TaskCompletionSource taskCompletionSource) {
        this.zza = taskCompletionSource;
    }

    @Override
    public final void zzb(Status status, AccountChangeEventsResponse accountChangeEventsResponse) {
        // The response object fills the slot the bundle takes in the other callbacks.
        zzab.access$8000(status, accountChangeEventsResponse, this.zza);
    }
}
