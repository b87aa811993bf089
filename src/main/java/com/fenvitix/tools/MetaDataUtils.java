package com.fenvitix.tools;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.fenvitix.foundation.INTLLog;

/**
 * Reads the manifest's meta-data of the application or of one activity, with the caller's default
 * when the entry is missing.
 */
public class MetaDataUtils {
    /**
     * An entry that exists but is not a boolean also gives defaultValue, e.g. the text "yes".
     */
    public static boolean readFromApplication(Context context, String key, boolean defaultValue) {
        Bundle metaData = applicationMetaData(context);
        return metaData == null ? defaultValue : metaData.getBoolean(key, defaultValue);
    }

    public static String readFromApplication(Context context, String key, String defaultValue) {
        return valueOf(applicationMetaData(context), key, defaultValue);
    }

    /**
     * Only the activity's own manifest entry is read, not the application's. An activity with no
     * meta-data gives defaultValue.
     */
    public static String readFromActivity(Activity activity, String key, String defaultValue) {
        try {
            Bundle metaData = activity.getPackageManager()
                    .getActivityInfo(activity.getComponentName(), PackageManager.GET_META_DATA).metaData;
            return valueOf(metaData, key, defaultValue);
        } catch (PackageManager.NameNotFoundException e) {
            INTLLog.w("no activity info for " + activity.getComponentName() + ", " + key + " = " + defaultValue);
            return defaultValue;
        }
    }

    /**
     * Null when the package lookup fails and also when the manifest has no application meta-data;
     * callers treat both the same as a missing entry.
     */
    private static Bundle applicationMetaData(Context context) {
        try {
            return context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            INTLLog.w("no application info for " + context.getPackageName());
            return null;
        }
    }

    /**
     * The manifest stores "true" or a number as a typed value, so any value is read as its text.
     */
    private static String valueOf(Bundle metaData, String key, String defaultValue) {
        Object value = metaData == null ? null : metaData.get(key);
        return value == null ? defaultValue : String.valueOf(value);
    }
}
