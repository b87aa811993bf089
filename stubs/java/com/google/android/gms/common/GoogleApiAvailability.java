package com.google.android.gms.common;

/**
 * Stand-in for Play services' GoogleApiAvailability: the availability check, and the names of its
 * answers.
 */
public class GoogleApiAvailability extends GoogleApiAvailabilityLight {
    private static final GoogleApiAvailability instance = new GoogleApiAvailability();

    GoogleApiAvailability() {
    }

    public static GoogleApiAvailability getInstance() {
        return instance;
    }

    /**
     * Only two codes get a name here, while the real class names every ConnectionResult code, such
     * as SERVICE_DISABLED.
     */
    public String getErrorString(int errorCode) {
        switch (errorCode) {
            case ConnectionResult.SUCCESS:
                return "SUCCESS";
            case ConnectionResult.SERVICE_MISSING:
                return "SERVICE_MISSING";
            default:
                return "UNKNOWN_ERROR_CODE(" + errorCode + ")";
        }
    }
}
