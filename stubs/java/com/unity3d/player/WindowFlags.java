// Stand-in for the Unity engine's window-flag settings.
package com.unity3d.player;

public class WindowFlags {
    public static boolean supportsTranslucentBars = true;
}
