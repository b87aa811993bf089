// Stand-in for the Unity engine's player view (no engine or renderer here): it holds the current
// activity and takes the soft-keyboard text that the repo's SoftInputDialog reports, logging it
// and keeping the last report.
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;

    /** The last soft-input report: text, state (0 typing, 1 finished) and whether it was cancelled. */
    public String softInputText;
    public int softInputState = -1;
    public boolean softInputCanceled;

    public UnityPlayer(Context context) {
        super(context);
        if (context instanceof Activity) {
            currentActivity = (Activity) context;
        }
    }

    public void reportSoftInputStr(String text, int state, boolean canceled) {
        Log.i("Unity", "soft input '" + text + "' state " + state + (canceled ? " canceled" : ""));
        softInputText = text;
        softInputState = state;
        softInputCanceled = canceled;
    }
}
