// Stand-in for Firebase Crashlytics: keeps each log line, custom key, user id and exception the app
// gives it (see com.fenvitix.stub.SdkCalls).
package com.google.firebase.crashlytics;

import com.fenvitix.stub.SdkCalls;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void log(String message) {
        SdkCalls.keep("Crashlytics.log", message);
    }

    public void setCustomKey(String key, String value) {
        SdkCalls.keep("Crashlytics.setCustomKey", key, value);
    }

    public void setUserId(String identifier) {
        SdkCalls.keep("Crashlytics.setUserId", identifier);
    }

    public void recordException(Throwable throwable) {
        SdkCalls.keep("Crashlytics.recordException", throwable);
    }
}
