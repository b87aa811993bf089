// Stand-in for Tencent Bugly's BuglyLog: keeps each log line, with its level, for the next crash
// report (see com.fenvitix.stub.SdkCalls).
package com.tencent.bugly.crashreport;

import com.fenvitix.stub.SdkCalls;

public class BuglyLog {
    private BuglyLog() {
    }

    public static void e(String tag, String message) {
        SdkCalls.keep("BuglyLog", "E", tag, message);
    }

    public static void w(String tag, String message) {
        SdkCalls.keep("BuglyLog", "W", tag, message);
    }

    public static void i(String tag, String message) {
        SdkCalls.keep("BuglyLog", "I", tag, message);
    }

    public static void d(String tag, String message) {
        SdkCalls.keep("BuglyLog", "D", tag, message);
    }

    public static void v(String tag, String message) {
        SdkCalls.keep("BuglyLog", "V", tag, message);
    }
}
