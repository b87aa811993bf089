/*
 * Holds fifteen channel names as string constants, each equal to its own field name, so callers
 * can pass or compare channel identifiers without repeating literals.
 */
package com.fenvitix.core;

public class INTLChannel {

    public static final String Facebook = "Facebook";
    public static final String Firebase = "Firebase";
    public static final String Google = "Google";
    public static final String GameCenter = "GameCenter";
    public static final String Dmm = "Dmm";
    public static final String XG = "XG";
    public static final String VK = "VK";
    public static final String QQ = "QQ";
    public static final String WeChat = "WeChat";
    public static final String Twitter = "Twitter";
    public static final String Beacon = "Beacon";
    public static final String CrashSight = "CrashSight";
    public static final String Guest = "Guest";
    public static final String Adjust = "Adjust";
    public static final String AppsFlyer = "AppsFlyer";

}
