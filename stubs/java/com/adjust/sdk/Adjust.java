// Stand-in for the Adjust SDK's Adjust: keeps the started config and each event, push token and
// opened URL the app gives it (see com.fenvitix.stub.SdkCalls). A run hands it a deferred deep link
// with deliverDeferredDeeplink, as Adjust's attribution answer would; the app's listener decides
// whether it is opened.
package com.adjust.sdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.fenvitix.stub.SdkCalls;

public class Adjust {
    private static volatile AdjustConfig started;

    private Adjust() {
    }

    public static void onCreate(AdjustConfig config) {
        started = config;
        SdkCalls.keep("Adjust.onCreate", config.appToken, config.environment, config.urlStrategy,
                config.defaultTracker, config.logLevel, config.appSecret, AdjustFactory.baseUrl, AdjustFactory.gdprUrl);
    }

    public static void trackEvent(AdjustEvent event) {
        SdkCalls.keep("Adjust.trackEvent", event.eventToken, event.callbackParameters, event.partnerParameters,
                event.revenue, event.currency);
    }

    public static void appWillOpenUrl(Uri url) {
        SdkCalls.keep("Adjust.appWillOpenUrl", url);
    }

    public static void setPushToken(String token, Context context) {
        SdkCalls.keep("Adjust.setPushToken", token);
    }

    /**
     * Gives a fixed string in this stub, unlike Adjust, which returns its SDK version.
     */
    public static String getSdkVersion() {
        return "stand-in";
    }

    /** A deferred deep link arrives: opened (ACTION_VIEW) when the app's listener says so. */
    public static void deliverDeferredDeeplink(Uri deeplink) {
        AdjustConfig config = started;
        if (config == null || config.deeplinkResponseListener == null) {
            return;
        }
        if (config.deeplinkResponseListener.launchReceivedDeeplink(deeplink)) {
            config.context.startActivity(new Intent(Intent.ACTION_VIEW, deeplink).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
