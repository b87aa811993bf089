// Stand-in for Firebase Installations: the installation id (FID) of this app, made once from 128
// random bits written in URL-safe base64.
package com.google.firebase.installations;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.security.SecureRandom;
import java.util.Base64;

public class FirebaseInstallations {
    private static FirebaseInstallations instance;

    private String id;

    private FirebaseInstallations() {
    }

    public static synchronized FirebaseInstallations getInstance() {
        if (instance == null) {
            instance = new FirebaseInstallations();
        }
        return instance;
    }

    /**
     * The id is kept only in memory and the task is already complete, while the real FID persists
     * across launches and arrives asynchronously.
     */
    public Task<String> getId() {
        synchronized (this) {
            if (id == null) {
                byte[] bits = new byte[16];
                new SecureRandom().nextBytes(bits);
                id = Base64.getUrlEncoder().withoutPadding().encodeToString(bits);
            }
        }
        TaskCompletionSource<String> source = new TaskCompletionSource<>();
        source.setResult(id);
        return source.getTask();
    }
}
