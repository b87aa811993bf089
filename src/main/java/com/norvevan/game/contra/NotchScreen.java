/*
 * Reports the display notch height in pixels, as a string, for ContraReturn.GetNotchHeight. From
 * Android P on it reads the DisplayCutout safe insets and picks the edge that matches the device
 * rotation tracked by a static OrientationEventListener. On older versions it probes
 * manufacturer-specific classes, system properties or features, and uses either a queried size or
 * fixed numbers. The listener and the rotation value are static and shared by all callers, and the
 * first NotchInScreenInfo call creates and enables the listener.
 */
package com.norvevan.game.contra;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.OrientationEventListener;

import java.lang.reflect.Method;

public class NotchScreen {

    // 1..4: device turned near 0, 270, 180 and 90 degrees
    private static int screenCurOrient = 2;
    /**
     * Created once and kept for the life of the process. It holds the context from the first call
     * and is never disabled in this class.
     */
    private static OrientationEventListener mOrientationListener;

    /**
     * Installs the listener only once. Angles change screenCurOrient only inside narrow windows:
     * 81..99 gives 4, 171..189 gives 3, 261..279 gives 2, and below 10 or above 350 gives 1. Any
     * other angle, e.g. 120, keeps the previous value, and an unknown orientation is logged and
     * ignored.
     */
    public static void InitScreenOrientationChange(Context context) {
        if (mOrientationListener == null) {
            mOrientationListener = new OrientationEventListener(context) {
                @Override
                public void onOrientationChanged(int orientation) {
                    if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
                        Log.d("\u93b5\u5b2b\u6e80\u93c3\u5b2d\u6d46", "\u93b5\u5b2b\u6e80\u9a9e\u866b\u6581:" + orientation);
                        return;
                    }
                    if (orientation >= 10 && orientation <= 350) {
                        if (orientation < 100 && orientation > 80) {
                            screenCurOrient = 4;
                        } else if (orientation < 190 && orientation > 170) {
                            screenCurOrient = 3;
                        } else if (orientation < 280 && orientation > 260) {
                            screenCurOrient = 2;
                        }
                    } else {

                        screenCurOrient = 1;
                    }
                }
            };
            mOrientationListener.enable();
        }
    }

    /**
     * On P and above, the result is whether the root insets report a cutout. Below P, only four
     * manufacturer names are probed (compared ignoring case), and any other device gives false.
     */
    public static boolean hasNotchInScreen(Activity activity) {
        boolean ret = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            ret = activity.getWindow().getDecorView().getRootWindowInsets().getDisplayCutout() != null;
        } else {
            String manufacturer = Build.MANUFACTURER;
            if (manufacturer.equalsIgnoreCase("HUAWEI")) {
                ret = hasNotchHw(activity);
            } else if (manufacturer.equalsIgnoreCase("xiaomi")) {
                ret = hasNotchXiaoMi(activity);
            } else if (manufacturer.equalsIgnoreCase("oppo")) {
                ret = hasNotchOPPO(activity);
            } else if (manufacturer.equalsIgnoreCase("vivo")) {
                ret = hasNotchVIVO(activity);
            }
        }
        return ret;
    }

    public static String NotchInScreenInfo(Activity activity) {
        // Starts orientation tracking, which does nothing after the first call. The very first
        // measurement therefore uses the initial value 2, the left edge.
        InitScreenOrientationChange(activity);
        boolean ret = false;
        int notch_height = 0;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            DisplayCutout displayCutout = activity.getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
            if (displayCutout != null) {
                ret = true;
                int top = displayCutout.getSafeInsetTop();
                int bottom = displayCutout.getSafeInsetBottom();
                int left = displayCutout.getSafeInsetLeft();
                int right = displayCutout.getSafeInsetRight();
                int cur_screen_height = 0;
                // Maps the tracked rotation to an inset edge: 1 top, 2 left, 3 bottom, 4 right.
                switch (screenCurOrient) {
                    case 1:
                        cur_screen_height = displayCutout.getSafeInsetTop();
                        break;
                    case 2:
                        cur_screen_height = displayCutout.getSafeInsetLeft();
                        break;
                    case 3:
                        cur_screen_height = displayCutout.getSafeInsetBottom();
                        break;
                    case 4:
                        cur_screen_height = displayCutout.getSafeInsetRight();
                        break;
                }
                // If that edge is zero, it tries right, left, bottom and top in that order.
                // Example: rotation 1 with top 0, right 0 and left 96 gives 96. If all four are
                // zero the height stays 0 even though ret is true.
                if (cur_screen_height == 0) {
                    cur_screen_height = right;
                    if (cur_screen_height == 0) {
                        cur_screen_height = left;
                    }
                    if (cur_screen_height == 0) {
                        cur_screen_height = bottom;
                    }
                    if (cur_screen_height == 0) {
                        cur_screen_height = top;
                    }
                }
                notch_height = cur_screen_height;
            }
        } else {
            String manufacturer = Build.MANUFACTURER;
            if (manufacturer.equalsIgnoreCase("HUAWEI")) {
                ret = hasNotchHw(activity);
                // Takes the second element of the size array from the vendor helper, which is 0
                // when the lookup failed.
                notch_height = getNotchSizeAtHuawei(activity)[1];
            } else if (manufacturer.equalsIgnoreCase("xiaomi")) {
                ret = hasNotchXiaoMi(activity);
                notch_height = getStatusBarHeight(activity);
            }
            else if (manufacturer.equalsIgnoreCase("oppo")) {
                ret = hasNotchOPPO(activity);
                // These two branches use fixed pixel constants instead of a queried size.
                notch_height = 80;
            } else if (manufacturer.equalsIgnoreCase("vivo")) {
                ret = hasNotchVIVO(activity);
                notch_height = 27;
            }
        }
        // The result is a decimal string, and it is "0" whenever no notch was found, whatever
        // height was computed.
        return "" + (ret ? notch_height : 0);
    }

    /**
     * Makes a reflective call to a vendor feature class with the flag value shown. Any failure,
     * including the class being absent, gives false.
     */
    private static boolean hasNotchVIVO(Activity activity) {
        try {
            Class<?> ftFeature = Class.forName("android.util.FtFeature");
            Method method = ftFeature.getMethod("isFeatureSupport", int.class);
            return (boolean) method.invoke(ftFeature, 32);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private static boolean hasNotchOPPO(Activity activity) {
        // Checks a vendor-defined system feature name through PackageManager.hasSystemFeature.
        return activity.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    /**
     * Reads an integer system property through SystemProperties.getInt by reflection, defaulting
     * to 0. A notch is reported only when the value equals 1.
     */
    private static boolean hasNotchXiaoMi(Activity activity) {
        boolean ret = false;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("getInt", String.class, int.class);
            int notchValue = (int) get.invoke(c, "ro.miui.notch", 0);
            ret = notchValue == 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Looks up the platform dimension named status_bar_height and returns its pixel size, or 0
     * when the identifier isn't found.
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) { result = context.getResources().getDimensionPixelSize(resourceId); }
        return result;
    }

    /**
     * Loads a vendor utility class through the activity's class loader; any exception is swallowed
     * and gives false.
     */
    private static boolean hasNotchHw(Activity activity) {
        boolean ret = false;
        try {
            ClassLoader cl = activity.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            ret = (boolean) get.invoke(HwNotchSizeUtil);
        } catch (Exception e) { }
        return ret;
    }

    /**
     * Returns whatever int array the vendor helper gives. On any exception it logs which kind
     * occurred and returns {0, 0}.
     */
    public static int[] getNotchSizeAtHuawei(Context context) {
        int[] ret = new int[]{ 0, 0 };
        try {
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("getNotchSize");
            ret = (int[]) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) { Log.e("Notch", "getNotchSizeAtHuawei ClassNotFoundException");
        } catch (NoSuchMethodException e) { Log.e("Notch", "getNotchSizeAtHuawei NoSuchMethodException");
        } catch (Exception e) { Log.e("Notch", "getNotchSizeAtHuawei Exception");
        }
        return ret;
    }

}
