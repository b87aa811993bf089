/*
 * Holds one splash screen, either video or static, chosen in the constructor and exposed as a View
 * by getView. Disable tears down whichever screen exists and drops the reference. A static flag,
 * shared by all instances, records whether permissions were clicked.
 */
package com.unity3d.player;

import android.content.Context;
import android.view.View;

public class SplashScreenManager {
    private static boolean permissionsClicked;
    private StaticSplashScreen staticSplashScreen;
    private VideoSplashScreen videoSplashScreen;
    /**
     * Decides which of the two fields getView returns.
     */
    private boolean videoSplash = false;

    enum ScaleMode {
        Center,
        Fit,
        Fill,
        None;

        /**
         * Returns a copy of the constants in declaration order.
         */
        public static ScaleMode[] cloneValues() {
            return values().clone();
        }
    }

    public SplashScreenManager(Context context, boolean usesVideo, ScaleMode scaleMode, int videoColor) {
        this.videoSplashScreen = null;
        this.staticSplashScreen = null;
        if (usesVideo) {
            Logger.Log(4, "[SplashScreenManager] on create video splash");
            this.videoSplash = true;
            this.videoSplashScreen = new VideoSplashScreen(context, scaleMode, videoColor);
            return;
        }
        Logger.Log(4, "[SplashScreenManager] on create static splash");
        this.videoSplash = false;
        this.staticSplashScreen = new StaticSplashScreen(context, scaleMode);
    }

    public static boolean GetPremissionsClicked() {
        return permissionsClicked;
    }

    public static void SetPremissionsClicked(boolean clicked) {
        Logger.Log(4, "[VideoSplashScreen] SetPremissionsClicked");
        permissionsClicked = clicked;
    }

    public void Disable() {
        VideoSplashScreen videoSplashScreen = this.videoSplashScreen;
        if (videoSplashScreen != null) {
            videoSplashScreen.disable();
            this.videoSplashScreen = null;
        }
        StaticSplashScreen staticSplashScreen = this.staticSplashScreen;
        if (staticSplashScreen != null) {
            staticSplashScreen.disable();
            this.staticSplashScreen = null;
        }
    }

    /**
     * Returns true when no video screen exists, which covers a static splash and the state after
     * Disable.
     */
    public boolean getCanStopPainless() {
        VideoSplashScreen videoSplashScreen = this.videoSplashScreen;
        if (videoSplashScreen != null) {
            return videoSplashScreen.canStopPainless();
        }
        return true;
    }

    /**
     * Returns null after Disable, because the chosen field has been cleared.
     */
    public View getView() {
        if (this.videoSplash) {
            return this.videoSplashScreen;
        }
        return this.staticSplashScreen;
    }
}
