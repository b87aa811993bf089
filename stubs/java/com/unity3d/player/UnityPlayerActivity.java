// Stand-in for the Unity engine's player activity (the engine is not part of this project): it
// shows the UnityPlayer view with the repo's SplashScreenManager splash, and sets
// UnityPlayer.currentActivity, as the engine's activity does.
package com.unity3d.player;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {
    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUnityPlayer = new UnityPlayer(this);
        SplashScreenManager splash = new SplashScreenManager(this, false, SplashScreenManager.ScaleMode.Fit, Color.BLACK);
        mUnityPlayer.addView(splash.getView());
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();
    }

    @Override
    protected void onDestroy() {
        if (UnityPlayer.currentActivity == this) {
            UnityPlayer.currentActivity = null;
        }
        super.onDestroy();
    }
}
