package com.norvevan.game.contra;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.util.zip.ZipFile;

/**
 * Checks the main expansion file that ExtLibHelper copies the engine libraries from.
 */
class ObbChecker {
    private final static String TAG = "ObbChecker";

    /**
     * True when main.<versionCode>.<package>.obb is in the OBB folder and holds libil2cpp.so for
     * both ABIs.
     */
    static boolean CheckObbValid(Context context) {
        try {
            String packageName = context.getPackageName();
            // For versionCode 42 and package com.example.game this is
            // main.42.com.example.game.obb.
            String name = "main." + context.getPackageManager().getPackageInfo(packageName, 0).versionCode + "." + packageName + ".obb";
            File obbFile = new File(context.getObbDir(), name);
            if (!obbFile.isFile()) {
                Log.e(TAG, "obb not found " + obbFile);
                return false;
            }
            // Closed by try-with-resources; a file that isn't a readable ZIP throws and ends in
            // the catch below.
            try (ZipFile zip = new ZipFile(obbFile)) {
                // Both ABIs must be present; one alone gives false.
                return zip.getEntry("lib/armeabi-v7a/libil2cpp.so") != null
                        && zip.getEntry("lib/arm64-v8a/libil2cpp.so") != null;
            }
        } catch (Exception e) {
            // Any failure, including an unknown package or I/O error, reads as an invalid OBB
            // rather than propagating.
            Log.e(TAG, "obb check failed", e);
            return false;
        }
    }
}
