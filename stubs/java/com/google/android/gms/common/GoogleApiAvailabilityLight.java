package com.google.android.gms.common;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Stand-in for Play services' GoogleApiAvailabilityLight: Play services are there when their
 * package is installed on the device.
 */
public class GoogleApiAvailabilityLight {
    public static final String GOOGLE_PLAY_SERVICES_PACKAGE = "com.google.android.gms";
    private static final GoogleApiAvailabilityLight instance = new GoogleApiAvailabilityLight();

    GoogleApiAvailabilityLight() {
    }

    public static GoogleApiAvailabilityLight getInstance() {
        return instance;
    }

    /**
     * This checks only that the package is installed, while the real one also checks its version,
     * signature and enabled state.
     */
    public int isGooglePlayServicesAvailable(Context context) {
        try {
            context.getPackageManager().getPackageInfo(GOOGLE_PLAY_SERVICES_PACKAGE, 0);
            return ConnectionResult.SUCCESS;
        } catch (PackageManager.NameNotFoundException e) {
            return ConnectionResult.SERVICE_MISSING;
        }
    }
}
