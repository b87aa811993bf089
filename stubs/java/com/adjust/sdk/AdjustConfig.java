// Stand-in for the Adjust SDK's AdjustConfig: the settings Adjust.onCreate starts with.
package com.adjust.sdk;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

public class AdjustConfig {
    final Context context;
    final String appToken;
    final String environment;
    String urlStrategy;
    String defaultTracker;
    LogLevel logLevel;
    List<Long> appSecret;
    OnDeeplinkResponseListener deeplinkResponseListener;

    /**
     * Keeps token and environment unchecked, whereas Adjust's constructor validates both and logs
     * errors for invalid ones.
     */
    public AdjustConfig(Context context, String appToken, String environment) {
        this.context = context;
        this.appToken = appToken;
        this.environment = environment;
    }

    public void setUrlStrategy(String urlStrategy) {
        this.urlStrategy = urlStrategy;
    }

    public void setDefaultTracker(String defaultTracker) {
        this.defaultTracker = defaultTracker;
    }

    public void setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
    }

    public void setOnDeeplinkResponseListener(OnDeeplinkResponseListener listener) {
        this.deeplinkResponseListener = listener;
    }

    public void setAppSecret(long secretId, long info1, long info2, long info3, long info4) {
        this.appSecret = Arrays.asList(secretId, info1, info2, info3, info4);
    }
}
