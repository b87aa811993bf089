package com.google.android.gms.internal.auth;

import android.os.Bundle;

import com.google.android.gms.common.api.Status;

/**
 * Stand-in for Play services' internal auth callback that answers with a status and a Bundle.
 */
abstract class zzj {
    public abstract void zzb(Status status, Bundle bundle);
}
