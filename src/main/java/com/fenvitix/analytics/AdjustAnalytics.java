/*
 * Wires the Adjust SDK into the app's analytics layer: init builds an AdjustConfig from INTLConfig
 * keys, starts Adjust and registers for push tokens. After that, reportEvent and reportRevenue
 * turn a name plus a string map into an AdjustEvent. Whether the map becomes partner or callback
 * parameters depends on a flag in the extra JSON. onLoginNotify picks a register or login event
 * token from config and reports it through reportEvent. onNewToken forwards push tokens to Adjust
 * once init has added this object as a listener.
 */
package com.fenvitix.analytics;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustFactory;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnDeeplinkResponseListener;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.analytics.INTLAnalytics;
import com.fenvitix.api.auth.INTLAuthResult;
import com.fenvitix.api.config.INTLConfig;
import com.fenvitix.core.analytics.AnalyticsInterface;
import com.fenvitix.core.interfaces.INewToken;
import com.fenvitix.core.push.PushTokenManager;
import com.fenvitix.foundation.EmptyUtils;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;

import java.util.HashMap;
import java.util.Iterator;

public class AdjustAnalytics implements AnalyticsInterface, INewToken
{
    public static final String INTL_ADJUST_SIGNATURE_VERSION_ANDROID = "ADJUST_SIGNATURE_VERSION_ANDROID";
    public static final String INTL_ADJUST_URL_STRATEGY = "ADJUST_URL_STRATEGY_ANDROID";

    private static final String INTL_ADJUST_DEBUG = "Adjust";

    private static final String INTL_ADJUST_CHANNEL = "Adjust";

    private static final String INTL_ADJUST_APP_TOKEN = "ADJUST_APP_TOKEN_ANDROID";

    private static final String INTL_ADJUST_SUB_DOMAIN = "ADJUST_SUB_DOMAIN";

    private static final String INTL_ADJUST_DEFERED_REATTRIBUTION = "ADJUST_DEFERED_REATTRIBUTION";

    private static final String INTL_ADJUST_LAUNCH_DEEP_LINKING = "ADJUST_OPEN_DEEPLINK_ENABLE";

    private static final int INTL_ADJUST_SIGNATURE_V1 = 1;

    private static final String INTL_ADJUST_APPSECRET = "ADJUST_APPSECRET_ANDROID";

    private static final String INTL_ADJUST_INFO1 = "ADJUST_INFO1_ANDROID";

    private static final String INTL_ADJUST_INFO2 = "ADJUST_INFO2_ANDROID";

    private static final String INTL_ADJUST_INFO3 = "ADJUST_INFO3_ANDROID";

    private static final String INTL_ADJUST_INFO4 = "ADJUST_INFO4_ANDROID";

    private static final String INTL_ADJUST_IS_PARTNER_PARAMETERS = "isPartnerParameters";

    private static final String INTL_ADJUST_Plugin = "INTLAdjust";

    /**
     * Set to true only at the end of init and never reset in this class; it is static, so every
     * instance shares it.
     */
    public static boolean isInitialized = false;

    private static final String INTL_ADJUST_REPORT_TYPE = "AdjustAnalytics";

    @Override
    public void init() {
        INTLLog.i("AdjustAnalytics start");

        // INTLSDK.getActivity() must already be non-null here, so INTLSDK has to be initialized
        // before this plugin; a null activity throws at this line.
        Context context = INTLSDK.getActivity().getApplicationContext();

        boolean isDebug = IT.getDebugMode(INTL_ADJUST_DEBUG, false);

        // The same debug flag also chooses the log level below: sandbox goes with VERBOSE,
        // production with ERROR.
        String environment = isDebug ? "sandbox" : "production";

        // A missing app token is passed to AdjustConfig as an empty string rather than stopping
        // init.
        String key = INTLConfig.getConfig(INTL_ADJUST_APP_TOKEN, "");
        AdjustConfig config = new AdjustConfig(context, key, environment);

        String strategy = INTLConfig.getConfig(INTL_ADJUST_URL_STRATEGY, "");
        // The URL strategy is only overridden when the config holds a non-empty value; otherwise
        // Adjust keeps its own default.
        if (!TextUtils.isEmpty(strategy)) {
            config.setUrlStrategy(strategy);
        }

        String trackToken = IT.getAdjustTrackerToken();
        if(EmptyUtils.isNonEmpty(trackToken)){
            INTLLog.i("set default tracker : "+trackToken);
            config.setDefaultTracker(trackToken);
        }

        config.setLogLevel(isDebug ? LogLevel.VERBOSE : LogLevel.ERROR);

        setDeepLinking(config);

        // The version defaults to 1, so the app secret is applied unless the config names another
        // version; for example, a value of 2 skips setAppSecret entirely.
        int adjustSignatureVersion = INTLConfig.getConfig(INTL_ADJUST_SIGNATURE_VERSION_ANDROID, INTL_ADJUST_SIGNATURE_V1);
        // this is for Adjust signature lib version
        INTLLog.i("AdjustAnalytics adjustSignatureVersion : " + adjustSignatureVersion);
        if (INTL_ADJUST_SIGNATURE_V1 == adjustSignatureVersion) {
            setAppSecret(config);
        }

        //support switch sub domains
        String subDomain = INTLConfig.getConfig(INTL_ADJUST_SUB_DOMAIN, "");
        // One sub domain value replaces both the base URL and the GDPR URL, and both are set
        // before Adjust.onCreate starts the SDK.
        if (!EmptyUtils.isEmpty(subDomain)) {
            AdjustFactory.setBaseUrl(subDomain);
            AdjustFactory.setGdprUrl(subDomain);
        }

        Adjust.onCreate(config);

        isInitialized = true;

        // Registering only after Adjust.onCreate means onNewToken cannot hand a push token to
        // Adjust before the SDK is started.
        PushTokenManager.getInstance().addTokenListener(this);

        IT.reportPlugin(INTL_ADJUST_Plugin, "1.16.02.001", INTL_ADJUST_CHANNEL, Adjust.getSdkVersion(), "");
    }

    @Override
    public void reportEvent(String channel, String eventName, HashMap<String, String> params, String extraParams) {
        INTLLog.i("[" + channel + "]" + " reportEvent eventName : " + eventName + ", params : " + (null != params ? params.toString() : "NULL") + " extraJson : " + extraParams);

        if (EmptyUtils.isEmpty(eventName)) {
            INTLLog.w("[ " + channel + " ] must identify a event token in eventName");
            return;
        } else {
            INTLLog.i("[ " + channel + " ] " + eventName + " is executing");
        }

        // A single flag from the extra JSON routes every entry: all params become partner
        // parameters or all become callback parameters, never a mix. onLoginNotify passes null
        // here.
        boolean isPartnerParameters = IT.getJsonBoolean(extraParams,INTL_ADJUST_IS_PARTNER_PARAMETERS);

        AdjustEvent adjustEvent = new AdjustEvent(eventName);
        if (null != params) {
            Iterator<HashMap.Entry<String,String>> iterator = params.entrySet().iterator();
            while (iterator.hasNext()) {
                HashMap.Entry<String,String> entry = iterator.next();
                if(isPartnerParameters){
                    adjustEvent.addPartnerParameter(entry.getKey(),entry.getValue());
                }else{
                    adjustEvent.addCallbackParameter(entry.getKey(), entry.getValue());
                }

            }
        }

        Adjust.trackEvent(adjustEvent);
    }

    @Override
    public void reportRevenue(String channel, String sku, String currency, String priceString, HashMap<String, String> params, String extraParams) {
        INTLLog.i("[" + channel + "]" + " reportRevenue eventName : " + sku + ", params : " + (null != params ? params.toString() : "NULL") + " extraJson : " + extraParams);

        if (EmptyUtils.isEmpty(sku)) {
            INTLLog.w("[ " + channel + " ] must identify a event token in eventName");
            return;
        } else {
            INTLLog.i("[ " + channel + " ] " + sku + " is executing");
        }

        boolean isPartnerParameters = IT.getJsonBoolean(extraParams,INTL_ADJUST_IS_PARTNER_PARAMETERS);

        AdjustEvent adjustEvent = new AdjustEvent(sku);

        if (null != params) {
            Iterator<HashMap.Entry<String,String>> iterator = params.entrySet().iterator();
            while (iterator.hasNext()) {
                HashMap.Entry<String,String> entry = iterator.next();
                if(isPartnerParameters){
                    adjustEvent.addPartnerParameter(entry.getKey(),entry.getValue());
                }else {
                    adjustEvent.addCallbackParameter(entry.getKey(), entry.getValue());
                }
            }
        }

        // priceString must parse as a double. A null or non-numeric value is logged and the event
        // is tracked without revenue, for example "0.99" works but "0,99" does not.
        try {
            adjustEvent.setRevenue(Double.parseDouble(priceString), currency);
        } catch (NumberFormatException | NullPointerException e) {
            INTLLog.e("[ " + channel + " ] invalid price : " + priceString);
        }

        Adjust.trackEvent(adjustEvent);
    }

    @Override
    public void onLoginNotify(INTLAuthResult authResult) {
        String openId = authResult.openid_;
        INTLLog.i("onLoginNotify, authResult : " + authResult);

        if (!INTLConfig.getBool("ANALYTICS_AUTH_REPORT_ENABLE", false, "INTL")) {
            INTLLog.i("ANALYTICS_AUTH_REPORT_ENABLE" + " is false");
            return;
        }

        // first_login_ equal to 1 selects the register token; any other value, for example 0,
        // selects the login token. Both tokens are read from the INTL section.
        String authEvent = (1 == authResult.first_login_) ?
                INTLConfig.getString("ADJUST_REGISTER_EVENT_TOKEN_ANDROID", "", "INTL") :
                INTLConfig.getString("ADJUST_LOGIN_EVENT_TOKEN_ANDROID", "", "INTL");

        // With no token configured for the chosen case, the login is not reported, because Adjust
        // needs an event token.
        if (EmptyUtils.isEmpty(authEvent)) {
            INTLLog.w("first_login_ : " + authResult.first_login_ + ", but authEvent is empty.");
            return;
        }

        INTLLog.i("first_login_ : " + authResult.first_login_ + ", authEvent : " + authEvent);

        // The params always hold openid and method_id, the latter as a decimal string, for example
        // 3 becomes "3". Firebase ids are added only when that plugin returns non-empty values.
        final HashMap<String, String> params = new HashMap<>();
        params.put("openid",openId);

        // Compatible with firebase
        String fid = INTLAnalytics.getInstanceID("Firebase");
        if (!EmptyUtils.isEmpty(fid)) {
            params.put("firebase_app_instance_id", fid);
        }
        String firebaseInstallationsId = INTLAnalytics.getInstallationID("Firebase");
        if (!EmptyUtils.isEmpty(firebaseInstallationsId)) {
            params.put("firebase_installations_id", firebaseInstallationsId);
        }
        params.put("method_id", String.valueOf(authResult.method_id_));

        reportEvent("", authEvent, params, null);
    }

    @Override
    public void onLogoutNotify() {

    }

    /**
     * The listener runs when Adjust receives a deferred deep link. Reattribution via
     * appWillOpenUrl happens only when ADJUST_DEFERED_REATTRIBUTION is true. The boolean returned
     * tells Adjust whether to open the link itself.
     */
    private void setDeepLinking(AdjustConfig config) {
        try {
            config.setOnDeeplinkResponseListener(new OnDeeplinkResponseListener() {
                @Override
                public boolean launchReceivedDeeplink(Uri uri) {
                    try {
                        if (INTLConfig.getConfig(INTL_ADJUST_DEFERED_REATTRIBUTION, false)) {
                            Adjust.appWillOpenUrl(uri);

                            IT.reportLog(INTL_ADJUST_REPORT_TYPE,null);
                        } else {
                            INTLLog.i("adjust defer reattribution is disabled");
                        }
                    } catch (Exception e) {
                        INTLLog.e("adjust open deep link " + (uri == null ? "null" : uri.toString()) + " failed : " + e.getMessage());
                    }

                    // This return sits outside the inner try, so the launch decision still follows
                    // ADJUST_OPEN_DEEPLINK_ENABLE even when reattribution threw.
                    return INTLConfig.getConfig(INTL_ADJUST_LAUNCH_DEEP_LINKING, false);
                }
            });
        } catch (Exception e) {
            INTLLog.e("set deep link error, message: " + e.getMessage());
        }
    }

    /**
     * Runs only when a secret id is configured. The id and the four info values are each converted
     * to long by valueOf, so an empty or non-numeric info value is passed to Adjust as 0 rather
     * than aborting.
     */
    private void setAppSecret(AdjustConfig config) {
        String secretIdStr = INTLConfig.getConfig(INTL_ADJUST_APPSECRET, "");
        if (EmptyUtils.isNonEmpty(secretIdStr)) {

            String info1Str = INTLConfig.getConfig(INTL_ADJUST_INFO1, "");
            String info2Str = INTLConfig.getConfig(INTL_ADJUST_INFO2, "");
            String info3Str = INTLConfig.getConfig(INTL_ADJUST_INFO3, "");
            String info4Str = INTLConfig.getConfig(INTL_ADJUST_INFO4, "");

            INTLLog.i("app secret config is read");

            long secretId = valueOf(secretIdStr);
            long info1 = valueOf(info1Str);
            long info2 = valueOf(info2Str);
            long info3 = valueOf(info3Str);
            long info4 = valueOf(info4Str);

            INTLLog.i("app secret config is parsed");
            try {
                config.setAppSecret(secretId, info1, info2, info3, info4);
            } catch (Exception e) {
                INTLLog.e("set app secret error, message: " + e.getMessage());
            }
        } else {
            INTLLog.w("secretId is empty");
        }
    }

    /**
     * Returns 0 whenever Long.valueOf throws NumberFormatException, which includes null, empty and
     * padded input. For example, "42" gives 42, but " 42" gives 0 because no trimming is done.
     */
    private long valueOf(String value) {
        long number = 0;
        try {
            number = Long.valueOf(value);
        } catch (NumberFormatException nfe) {
            INTLLog.i("catch exception : " + nfe.getMessage());
        }
        return number;
    }

    @Override
    public void onNewToken(String token) {
        Activity activity = INTLSDK.getActivity();
        if (activity == null) {
            INTLLog.w("INTLSDK.getActivity() is null");
            return;
        }

        INTLLog.i("token:" + token);
        Adjust.setPushToken(token, activity.getApplicationContext());
    }
}
