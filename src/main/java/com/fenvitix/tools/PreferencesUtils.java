package com.fenvitix.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Flags the SDK keeps across launches (such as whether a permission's rationale was shown), in
 * the app's private shared preferences.
 */
public class PreferencesUtils {
    /**
     * All of the SDK's flags share this file, so renaming it loses every stored flag.
     */
    private static final String PREFERENCES_NAME = "intl_sdk_preferences";

    public boolean getBoolean(Context context, String key, boolean defaultValue) {
        return preferences(context).getBoolean(key, defaultValue);
    }

    public void putBoolean(Context context, String key, boolean value) {
        // apply writes to disk later, but a read right after already sees the new value.
        preferences(context).edit().putBoolean(key, value).apply();
    }

    private SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
