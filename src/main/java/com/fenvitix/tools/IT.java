package com.fenvitix.tools;

import com.fenvitix.api.INTLResult;
import com.fenvitix.api.config.INTLConfig;
import com.fenvitix.foundation.EmptyUtils;
import com.fenvitix.foundation.INTLLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * Helpers shared by the plug-ins, and the way their results reach the native core.
 */
public class IT {
    private static final String LABEL_DEBUG = "INTL_DEBUG";

    /**
     * Hands a plug-in's result, as JSON, to the core, which passes it to the observer registered
     * under observerId.
     */
    public static void onPluginRetCallback(int observerId, INTLResult result, String seqId) {
        // A null result is sent as "{}", so the core always receives JSON text.
        String json = result == null ? "{}" : result.toJSONString();
        INTLLog.i("[" + seqId + "] observer " + observerId + ", result " + json);
        // This needs the core library to be loaded; otherwise it throws UnsatisfiedLinkError.
        onPluginRetCallbackNative(observerId, json, seqId);
    }

    private static native void onPluginRetCallbackNative(int observerId, String resultJson, String seqId);

    /**
     * A plug-in's debug switch: the config key set to 1.
     */
    public static boolean getDebugMode(String configKey, boolean defaultValue) {
        return INTLConfig.getConfig(configKey, defaultValue);
    }

    public static boolean isDebug() {
        return getDebugMode(LABEL_DEBUG, false);
    }

    /**
     * Notes which plug-in, at which version, runs on which channel SDK.
     */
    public static void reportPlugin(String pluginName, String pluginVersion, String channel, String sdkVersion, String seqId) {
        INTLLog.i("[" + seqId + "] plugin " + pluginName + " " + pluginVersion + ", " + channel + " sdk " + sdkVersion);
    }

    /**
     * Notes that a plug-in's call of the given type happened.
     */
    public static void reportLog(String reportType, String seqId) {
        INTLLog.i("[" + seqId + "] report " + reportType);
    }

    /**
     * Random on each call, and used as the seqId that prefixes log lines here.
     */
    public static String createSequenceId() {
        return UUID.randomUUID().toString();
    }

    /**
     * The SDK's message for one of its return codes.
     */
    public static String getRetMsg(int retCode) {
        // A code without a name comes back as its number, e.g. 4 gives "ERROR 4".
        switch (retCode) {
            case 0:
                return "SUCCESS";
            case 1:
                return "UNKNOWN";
            case 2:
                return "CANCEL";
            case 3:
                return "SYSTEM_ERROR";
            case 7:
                return "NOT_SUPPORT";
            case 8:
                return "FILE_NOT_FOUND";
            case 11:
                return "INVALID_ARGUMENT";
            case 12:
                return "PERMISSION_DENIED";
            case 13:
                return "PERMISSION_NEED_SETTINGS";
            case 15:
                return "NEED_APP_INSTALLED";
            case 9999:
                return "THIRD_ERROR";
            default:
                return "ERROR " + retCode;
        }
    }

    /**
     * Empty or malformed text gives an empty object, so the getters below return their defaults
     * instead of throwing.
     */
    private static JSONObject parse(String json) {
        if (EmptyUtils.isEmpty(json)) {
            return new JSONObject();
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            INTLLog.w("not a json object: " + json);
            return new JSONObject();
        }
    }

    /** The key's value in the JSON text; 0 when the text or the key is missing or not a number. */
    public static int getJsonInt(String json, String key) {
        // Numbers inside strings and decimals are also read: "12" gives 12 and 3.9 gives 3.
        return parse(json).optInt(key, 0);
    }

    /** The key's value in the JSON text; "" when missing. */
    public static String getJsonString(String json, String key) {
        // A value that is not a string comes back as its text, e.g. 5 as "5".
        return parse(json).optString(key, "");
    }

    /** The key's value in the JSON text; false when missing or not a boolean. */
    public static boolean getJsonBoolean(String json, String key) {
        // The strings "true" and "false" are also read as booleans, in any case.
        return parse(json).optBoolean(key, false);
    }

    /** Adjust's default tracker of this build, from config; "" when none is set. */
    public static String getAdjustTrackerToken() {
        return INTLConfig.getConfig("ADJUST_TRACKER_TOKEN_ANDROID", "");
    }

    /** The bundle's keys and values as JSON text. */
    public static String bundleToJson(android.os.Bundle bundle) {
        // JSONObject.wrap turns arrays, collections and maps into JSON. A value it can't wrap
        // becomes null, and put with null leaves that key out.
        JSONObject json = new JSONObject();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                try {
                    json.put(key, JSONObject.wrap(bundle.get(key)));
                } catch (JSONException e) {
                    INTLLog.w("can't put " + key + " into json");
                }
            }
        }
        return json.toString();
    }

    /** The SDK's id of this install: made once, then kept in the app's preferences. */
    public static synchronized String getUUId() {
        android.content.SharedPreferences preferences = com.fenvitix.api.INTLSDK.getActivity()
                .getApplicationContext().getSharedPreferences("INTL_UUID", android.content.Context.MODE_PRIVATE);
        String uuid = preferences.getString("uuid", "");
        if (EmptyUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            preferences.edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }

    /**
     * Loads the image file at path; onNotify gets a map from the path to its bitmap, onResult
     * code 8 when there is no such file or 3 when it is no image.
     */
    public static void queryBitmap(com.fenvitix.core.INTLInnerCallback<java.util.HashMap<String, android.graphics.Bitmap>> callback,
            String path) {
        // Codes 8 and 3 are FILE_NOT_FOUND and SYSTEM_ERROR in getRetMsg. A success calls only
        // onNotify and never onResult.
        if (EmptyUtils.isEmpty(path) || !new java.io.File(path).isFile()) {
            callback.onResult(new INTLResult(0, 8, -1, "file not found : " + path));
            return;
        }
        // decodeFile returns null for a file it can't decode, and it decodes the image at full
        // size.
        android.graphics.Bitmap bitmap = android.graphics.BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            callback.onResult(new INTLResult(0, 3, -1, "not an image : " + path));
            return;
        }
        java.util.HashMap<String, android.graphics.Bitmap> bitmaps = new java.util.HashMap<>();
        bitmaps.put(path, bitmap);
        callback.onNotify(bitmaps);
    }

    /**
     * The folder subDir in the app's cache, made if missing; null when it can't be made.
     */
    public static java.io.File getStoragePath(android.content.Context context, String subDir) {
        // An existing folder is used as it is. subDir may be nested, e.g. "a/b", because mkdirs
        // makes the parent folders. A plain file with that name makes mkdirs fail, which gives
        // null.
        java.io.File folder = new java.io.File(context.getCacheDir(), subDir);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            INTLLog.e("can't make folder " + folder);
            return null;
        }
        return folder;
    }

    /**
     * Writes the bitmap as JPEG at this quality to <name>.jpg in getStoragePath(context, dir);
     * null when that fails.
     */
    public static java.io.File saveBitmapToLocal(android.content.Context context, android.graphics.Bitmap bitmap,
            String dir, String name, int quality) {
        java.io.File folder = getStoragePath(context, dir);
        if (folder == null) {
            return null;
        }
        // An existing file with this name is overwritten. quality must be 0 to 100; outside that
        // range Bitmap.compress throws IllegalArgumentException, which is not caught here.
        java.io.File file = new java.io.File(folder, name + ".jpg");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            if (bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, quality, out)) {
                return file;
            }
        } catch (java.io.IOException e) {
            INTLLog.e("can't write " + file + " : " + e.getMessage());
        }
        return null;
    }
}
