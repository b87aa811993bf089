// Stand-in for the Adjust SDK's AdjustFactory: the server URLs Adjust is started with.
package com.adjust.sdk;

public class AdjustFactory {
    static volatile String baseUrl;
    static volatile String gdprUrl;

    private AdjustFactory() {
    }

    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    public static void setGdprUrl(String url) {
        gdprUrl = url;
    }
}
