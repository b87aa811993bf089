package com.fenvitix.core.cutout.impl;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.WindowInsets;

import java.util.List;

/**
 * A vendor's way of telling the display cutout, with the geometry helpers they share.
 */
public abstract class AbstractDisplayCutout {

    public abstract boolean isHideCutout(Context context);

    public abstract boolean hasCutoutSupport(Context context, WindowInsets windowInsets);

    public abstract List<Rect> getCutoutSize(Context context, WindowInsets windowInsets);

    public abstract Rect getSafeDisplay(Context context, WindowInsets windowInsets);

    public abstract String getType();

    protected int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the platform has no such dimension, and the height is then
        // 0.
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * A notch of the given size centred at the top of the screen.
     */
    protected Rect calculateNotchRect(Context context, int height, int width) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Centres the notch: a 1080 px wide screen and a 200 px notch give left 440 and right 640.
        // An odd leftover rounds down.
        int left = (metrics.widthPixels - width) / 2;
        return new Rect(left, 0, left + width, height);
    }

    /**
     * The screen below the cutout.
     */
    protected Rect calculateSafeArea(Context context, Rect cutoutRect) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Full width from the cutout's bottom to the screen's bottom: a cutout ending at 80 on
        // 1080×2400 gives (0, 80, 1080, 2400).
        return new Rect(0, cutoutRect.bottom, metrics.widthPixels, metrics.heightPixels);
    }
}
