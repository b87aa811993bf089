/*
 * Reports display cutout geometry by reading the framework string resource
 * config_mainBuiltInDisplayCutout: a non-empty value means a cutout exists, and the window insets
 * argument is never read. The cutout is then modeled as one square whose side equals the status
 * bar height, which the inherited helpers turn into a notch rect and a safe area.
 */
package com.fenvitix.core.cutout.impl;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.WindowInsets;

import com.fenvitix.foundation.INTLLog;

import java.util.ArrayList;
import java.util.List;

public class SamsungDisplayCutout extends AbstractDisplayCutout {

    public static final String TAG = "SamsungDisplayCutout";

    @Override
    public boolean isHideCutout(Context context) {
        return false;
    }

    /**
     * Check if Cutout is supported or not
     * @param context Context
     * @return boolean Returns true if the device has a cutout.
     */
    @Override
    public boolean hasCutoutSupport(Context context, WindowInsets windowInsets) {
        boolean hasNotchSupport = false;
        try {
            Resources res = context.getResources();
            int cutoutResId = res.getIdentifier("config_mainBuiltInDisplayCutout", "string", "android");
            String cutoutSpec = null;
            // getIdentifier returns 0 when the resource is absent, leaving the spec null and the
            // result false; any exception while reading also yields false.
            if (cutoutResId > 0)
            {
                cutoutSpec = res.getString(cutoutResId);
            }
            hasNotchSupport = (cutoutSpec != null && !TextUtils.isEmpty(cutoutSpec));
        } catch(Exception e) {
            INTLLog.e("SamsungDisplayCutouthasCutoutSupport Exception" + e.getMessage());
            e.printStackTrace();
        }
        return hasNotchSupport;
    }

    /**
     * @param context Context
     * @return size of cutout
     */
    @Override
    public List<Rect> getCutoutSize(Context context, WindowInsets windowInsets) {
        int cutoutHeight = 0;
        if (hasCutoutSupport(context, windowInsets))
        {
            cutoutHeight = getStatusBarHeight(context);
        }
        // The cutout is taken to be square, e.g. a status bar height of 80 px gives an 80 by 80
        // notch.
        int cutoutWidth = cutoutHeight;
        if (cutoutHeight != 0) {
            List<Rect> notchRectList = new ArrayList<>();
            Rect notchRect = calculateNotchRect(context, cutoutHeight, cutoutWidth);
            notchRectList.add(notchRect);
            return notchRectList;
        }
        // Null is returned both when no cutout is reported and when the status bar height is 0.
        return null;
    }

    @Override
    public Rect getSafeDisplay(Context context, WindowInsets windowInsets) {
        // With no cutout, or a null or empty list, this empty rect is what the safe area is
        // computed from.
        Rect cutoutRect = new Rect(0, 0, 0, 0);
        if (hasCutoutSupport(context, windowInsets))
        {
            List<Rect> cutoutRectList = getCutoutSize(context, windowInsets);
            if (cutoutRectList != null && cutoutRectList.size() > 0){
                cutoutRect = cutoutRectList.get(0);
            }
        }
        return calculateSafeArea(context, cutoutRect);
    }

    @Override
    public String getType() {
        return TAG;
    }

}
