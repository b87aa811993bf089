/*
 * Two static device checks: whether an su binary exists in a fixed set of system directories, and
 * whether Build fields match known emulator names. ReportBase stores both results as "true" or
 * "false" strings.
 */
package com.fensavio.transceiver.transceivertool.util;

import android.os.Build;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DeviceInfoUtil {



    /**
     * Each directory ends in a slash because "su" is appended directly.
     */
    private final static String[] suSearchPaths = {
            "/system/bin/",
            "/system/xbin/",
            "/system/sbin/",
            "/sbin/",
            "/vendor/bin/"};

    //判断是否root
    public static boolean isRooted() {
        for (String path : suSearchPaths) {
            File su = new File(path + "su");
            // isFile already implies exists; a directory named su does not count.
            if (su.isFile() && su.exists()) {
                return true;
            }
        }

        return false;
    }

    public static boolean isRunningOnEmulator() {

        // These are case-sensitive substring matches on the raw Build values.
        if (Build.BRAND.contains("generic") ||
                Build.DEVICE.contains("generic") ||
                Build.PRODUCT.contains("sdk") ||
                Build.HARDWARE.contains("goldfish") ||
                Build.MANUFACTURER.contains("Genymotion") ||
                Build.PRODUCT.contains("vbox86p") ||
                Build.DEVICE.contains("vbox86p") ||
                Build.HARDWARE.contains("vbox86")) {
            return true;
        }

        // HARDWARE is lowercased and must equal a list entry exactly, so "Intel" matches through
        // "intel" but "intel_x" does not.
        List<String> propertyList = new ArrayList<>(20);
        propertyList.add("ttvm");
        propertyList.add("nox");
        propertyList.add("cancro");
        propertyList.add("intel");
        propertyList.add("vbox");

        propertyList.add("vbox86");
        propertyList.add("vbox86p");
        propertyList.add("android_x86");

        propertyList.add("sdk");
        propertyList.add("emulator");
        propertyList.add("netease");
        propertyList.add("android");

        propertyList.add("goldfish");
        propertyList.add("generic");
        propertyList.add("genymotion");

        if (null != Build.HARDWARE) {
            String hardware = Build.HARDWARE.toLowerCase();
            if (propertyList.contains(hardware)) {
                return true;
            }
        }
        // MODEL and MANUFACTURER are checked by case-sensitive substring, unlike the exact
        // HARDWARE match above.
        if (null != Build.MODEL) {
            String model = Build.MODEL;
            if (model.contains("sdk") || model.contains("emulator")) {
                return true;
            }
        }
        if (null != Build.MANUFACTURER) {
            String manufacturer = Build.MANUFACTURER;
            if (manufacturer.contains("emulator") || manufacturer.contains("netease")) {
                return true;
            }
        }
        // Any board name containing lowercase "android" counts as an emulator.
        if (null != Build.BOARD) {
            String board = Build.BOARD;
            if (board.contains("android") || board.contains("goldfish")) {
                return true;
            }
        }
        return false;
    }
}
