package com.facebook.internal;

import android.content.Intent;
import android.util.SparseArray;

import com.facebook.CallbackManager;

/**
 * Stand-in for the Facebook SDK's CallbackManager implementation: the SDK's screens register what
 * to do with their result under the request code they start with.
 */
public final class CallbackManagerImpl implements CallbackManager {
    private final SparseArray<Callback> callbacks = new SparseArray<>();

    public interface Callback {
        boolean onActivityResult(int resultCode, Intent data);
    }

    public synchronized void registerCallback(int requestCode, Callback callback) {
        callbacks.put(requestCode, callback);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback callback;
        synchronized (this) {
            callback = callbacks.get(requestCode);
        }
        return callback != null && callback.onActivityResult(resultCode, data);
    }
}
