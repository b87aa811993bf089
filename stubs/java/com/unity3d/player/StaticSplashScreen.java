// Stand-in for the Unity engine's static splash view: a plain dark screen until disabled.
package com.unity3d.player;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class StaticSplashScreen extends View {
    public StaticSplashScreen(Context context, SplashScreenManager.ScaleMode scaleMode) {
        super(context);
        setBackgroundColor(Color.DKGRAY);
    }

    public void disable() {
        setVisibility(GONE);
    }
}
