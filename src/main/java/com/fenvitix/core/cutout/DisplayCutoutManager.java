/*
 * Chooses a cutout strategy only when the device manufacturer is "samsung" in any letter case, and
 * otherwise logs and stops. With a strategy, it reads the decor view's root window insets. It then
 * logs whether a cutout shows, the cutout rectangles and the safe area; nothing besides the
 * strategy is stored or returned.
 */
package com.fenvitix.core.cutout;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.WindowInsets;

import com.fenvitix.core.cutout.impl.AbstractDisplayCutout;
import com.fenvitix.core.cutout.impl.SamsungDisplayCutout;
import com.fenvitix.foundation.INTLLog;

/**
 * Picks the device maker's cutout strategy and logs the cutout and safe area it finds.
 */
public class DisplayCutoutManager {
    private AbstractDisplayCutout mDisplayCutout;

    public void initialize(Activity activity) {
        mDisplayCutout = "samsung".equalsIgnoreCase(Build.MANUFACTURER) ? new SamsungDisplayCutout() : null;
        if (mDisplayCutout == null) {
            INTLLog.d("no display cutout strategy for " + Build.MANUFACTURER);
            return;
        }
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        // The && short-circuits, so hasCutoutSupport is not asked when the strategy reports the
        // cutout as hidden.
        boolean hasCutout = !mDisplayCutout.isHideCutout(activity) && mDisplayCutout.hasCutoutSupport(activity, insets);
        Rect safe = mDisplayCutout.getSafeDisplay(activity, insets);
        INTLLog.i(mDisplayCutout.getType() + " hasCutout=" + hasCutout + ", cutout=" + mDisplayCutout.getCutoutSize(activity, insets) + ", safe=" + safe);
    }
}
