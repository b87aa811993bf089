package com.google.android.gms.internal.auth;

import com.google.android.gms.auth.AccountChangeEventsResponse;
import com.google.android.gms.common.api.Status;

/**
 * Stand-in for Play services' internal auth callback that answers with a status and the account
 * change events.
 */
abstract class zzl {
    public abstract void zzb(Status status, AccountChangeEventsResponse accountChangeEventsResponse);
}
