// Stand-in for the Unity engine's logger: levels as android.util.Log priorities.
package com.unity3d.player;

import android.util.Log;

public class Logger {
    public static void Log(int level, String message) {
        Log.println(level, "Unity", message);
    }
}
