// Stand-in for the Unity engine's video splash view (no video player here): a plain screen in the
// video's background colour until disabled. It can stop without a visible cut once the player has
// answered the permission prompt (SplashScreenManager.GetPremissionsClicked).
package com.unity3d.player;

import android.content.Context;
import android.view.View;

public class VideoSplashScreen extends View {
    public VideoSplashScreen(Context context, SplashScreenManager.ScaleMode scaleMode, int videoColor) {
        super(context);
        setBackgroundColor(videoColor);
    }

    public void disable() {
        setVisibility(GONE);
    }

    public boolean canStopPainless() {
        return SplashScreenManager.GetPremissionsClicked();
    }
}
