// Stand-in for Firebase Analytics' FirebaseAnalytics: keeps each event the app logs (see
// com.fenvitix.stub.SdkCalls). The app instance id is made once per app, from random bits, and is
// given only while Play services are there; without them the task fails with their error.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import com.fenvitix.stub.SdkCalls;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.UUID;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    private final Context context;
    private String appInstanceId;

    public static final class Param {
        public static final String CURRENCY = "currency";
        public static final String VALUE = "value";

        private Param() {
        }
    }

    private FirebaseAnalytics(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics(context.getApplicationContext());
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        SdkCalls.keep("Firebase.logEvent", name, params);
    }

    public Task<String> getAppInstanceId() {
        TaskCompletionSource<String> source = new TaskCompletionSource<>();
        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        int code = availability.isGooglePlayServicesAvailable(context);
        if (code != ConnectionResult.SUCCESS) {
            source.setException(new ApiException(new Status(code, availability.getErrorString(code))));
            return source.getTask();
        }
        synchronized (this) {
            // The id is kept only in memory, so a new process gets a new one; Firebase Analytics
            // keeps it across launches.
            if (appInstanceId == null) {
                appInstanceId = UUID.randomUUID().toString().replace("-", "");
            }
        }
        source.setResult(appInstanceId);
        return source.getTask();
    }
}
