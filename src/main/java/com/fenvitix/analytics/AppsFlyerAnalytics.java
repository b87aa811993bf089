/*
 * Wires the AppsFlyer SDK into the app's analytics layer. init configures the shared AppsFlyerLib
 * instance from INTLConfig and attaches a conversion listener that only logs. It sets the customer
 * user id from any existing login, turns off Android ID and IMEI collection, marks the plugin
 * initialized and finally starts tracking on the UI thread. Events and revenue are copied into
 * plain maps and sent through logEvent. Login and logout keep the customer user id in step with
 * the current openid, and push tokens are forwarded as uninstall tokens.
 */
package com.fenvitix.analytics;

import android.util.Log;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.analytics.INTLAnalytics;
import com.fenvitix.api.auth.INTLAuth;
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
import java.util.Map;

public class AppsFlyerAnalytics implements AnalyticsInterface, INewToken {
    public static final String INTL_APPSFLYER_CHANNEL = "AppsFlyer";

    private static final String INTL_APPSFLYER_DEBUG = "AppsFlyer";

    private static final String INTL_APPSFLYER_KEY = "APPSFLYER_APP_KEY_ANDROID";

    private static final String INTL_FIREBASE_SENDER_ID = "FIREBASE_SENDER_ID";

    private static final String INTL_APPSFLYER_APP_ANDROID_ID_ENABLE = "APPSFLYER_APP_ANDROID_ID_ENABLE";

    private static final String INTL_APPSFLYER_ANONYMIZE_USER = "APPSFLYER_ANONYMIZE_USER_ENABLE";

    private static final String INTL_APPSFLYER_Plugin = "INTLAppsFlyer";

    /**
     * Set once init has configured the SDK; appsFlyerStart checks it, and because it is static
     * every instance shares it.
     */
    public static boolean isInitialized = false;

    @Override
    public void init() {
        INTLLog.i("AppsFlyerStat init...");
        boolean isDebug = IT.getDebugMode(INTL_APPSFLYER_DEBUG, false);
        String appsFlyerKey = INTLConfig.getConfig(INTL_APPSFLYER_KEY, "");

        // Every callback only writes to Logcat; no attribution data is stored or passed on to the
        // rest of the program.
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                for (String attrName : conversionData.keySet()){
                    Log.d("LOG_TAG", "attribute: " + attrName + " = " + conversionData.get(attrName));
                }
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                Log.d("LOG_TAG", "error getting conversion data: " + errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> conversionData) {
                for (String attrName : conversionData.keySet()){
                    Log.d("LOG_TAG", "attribute: " + attrName + " = " + conversionData.get(attrName));
                }
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                Log.d("LOG_TAG", "error onAttributionFailure : " + errorMessage);
            }
        };

        // INTLSDK.getActivity() must already be non-null; its Application object is what AppsFlyer
        // is initialized with.
        AppsFlyerLib.getInstance().init(appsFlyerKey, conversionListener, INTLSDK.getActivity().getApplication());
        AppsFlyerLib.getInstance().setDebugLog(isDebug);
        // getOpenId yields an empty string when nobody is logged in yet; onLoginNotify later
        // replaces it with the real openid.
        AppsFlyerLib.getInstance().setCustomerUserId(getOpenId());

        boolean isAnonymizeUser = INTLConfig.getConfig(INTL_APPSFLYER_ANONYMIZE_USER, false);
        AppsFlyerLib.getInstance().anonymizeUser(isAnonymizeUser);

        INTLSDK.getActivity().getApplicationContext();
        INTLLog.i("don't collect android id by default");
        // Android ID collection is switched off here unconditionally during init.
        AppsFlyerLib.getInstance().setCollectAndroidID(false);

        String firebaseSenderId = INTLConfig.getConfig(INTL_FIREBASE_SENDER_ID, "");
        // When a Firebase sender id is configured, it is passed as the uninstall token; onNewToken
        // later sends push tokens through the same call.
        if (EmptyUtils.isNonEmpty(firebaseSenderId)) {
            INTLLog.i("firebase sender id is " + firebaseSenderId);

            AppsFlyerLib.getInstance().updateServerUninstallToken(INTLSDK.getActivity(), firebaseSenderId);
        } else {
            INTLLog.i("firebase sender id is empty");
        }

        AppsFlyerLib.getInstance().setCollectIMEI(false);

        // The flag must be set before appsFlyerStart, which does nothing while it is false.
        isInitialized = true;
        PushTokenManager.getInstance().addTokenListener(this);

        String afVersion = AppsFlyerLib.getInstance().getSdkVersion();
        INTLLog.i("appsflyer version is : " + afVersion);

        appsFlyerStart();

        IT.reportPlugin(INTL_APPSFLYER_Plugin, "1.16.02.001", INTL_APPSFLYER_CHANNEL, afVersion, "");
    }

    /**
     * Posts start onto the UI thread and re-reads the activity inside the Runnable. If
     * setCollectionStop(true) has stopped the SDK, start is skipped.
     */
    private void appsFlyerStart() {
        if(isInitialized) {
            INTLLog.i("AppsFlyer initialized");

            if (null != INTLSDK.getActivity()) {
                try {
                    INTLSDK.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!AppsFlyerLib.getInstance().isStopped()) {
                                AppsFlyerLib.getInstance().start(INTLSDK.getActivity().getApplication());
                            }
                        }
                    });
                } catch (Exception e) {
                    INTLLog.e("appsflyer start tracking error, message : " + e.getMessage());
                }
            } else {
                INTLLog.e("must execute INTLSDK.initialize() first !!!");
            }
        }
    }
    @Override
    public void reportEvent(String channel, String eventName, HashMap<String, String> params, String extraParams) {
        INTLLog.i("[" + channel + "]" + " reportEvent eventName : " + eventName + ", params : " + (null != params ? params.toString() : "NULL") + " extraJson : " + extraParams);
        Map paramApsMap = new HashMap();
        if (null != params) {
            Iterator<HashMap.Entry<String,String>> iterator = params.entrySet().iterator();
            while (iterator.hasNext()) {
                HashMap.Entry<String,String> entry = iterator.next();
                paramApsMap.put(entry.getKey(),entry.getValue());
            }
        }

        AppsFlyerLib.getInstance().logEvent(INTLSDK.getActivity().getApplicationContext(), eventName,paramApsMap);
    }

    @Override
    public void reportRevenue(String channel, String sku, String currency, String priceString, HashMap<String, String> params, String extraParams) {
        INTLLog.i("[" + channel + "]" + " reportRevenue eventName : " + sku + ", params : " + (null != params ? params.toString() : "NULL") + " extraJson : " + extraParams);
        Map supportMap = new HashMap();
        if (null != params) {
            Iterator<HashMap.Entry<String,String>> iterator = params.entrySet().iterator();
            while (iterator.hasNext()) {
                HashMap.Entry<String,String> entry = iterator.next();
                supportMap.put(entry.getKey(),entry.getValue());
            }
        }

        supportMap.put(AFInAppEventParameterName.REVENUE, priceString);
        supportMap.put(AFInAppEventParameterName.CURRENCY, currency);

        AppsFlyerLib.getInstance().logEvent(INTLSDK.getActivity(), sku, supportMap);
    }

    @Override
    public void onLoginNotify(INTLAuthResult authResult) {
        String openId = authResult.openid_;
        INTLLog.i("onLoginNotify, authResult : " + authResult);

        AppsFlyerLib.getInstance().setCustomerUserId(openId);

        if (!INTLConfig.getBool("ANALYTICS_AUTH_REPORT_ENABLE", false, "INTL")) {
            INTLLog.i("ANALYTICS_AUTH_REPORT_ENABLE" + " is false");
            return;
        }

        String authEvent = "";
        // first_login_ equal to 1 maps to AppsFlyer's COMPLETE_REGISTRATION event; any other value
        // maps to LOGIN.
        if (1 == authResult.first_login_) {
            authEvent = AFInAppEventType.COMPLETE_REGISTRATION;
        } else {
            authEvent = AFInAppEventType.LOGIN;
        }

        INTLLog.i("first_login_ : " + authResult.first_login_ + ", authEvent : " + authEvent);

        // Unlike the Adjust plugin, openid is not put in params here, since it is already the
        // customer user id; only Firebase ids and method_id are sent.
        final HashMap<String, String> params = new HashMap<>();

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
        INTLLog.i("onLogoutNotify");
        // Clearing the customer user id stops later events from being tied to the user who logged
        // out.
        AppsFlyerLib.getInstance().setCustomerUserId(null);
    }

    /**
     * Falls back to an empty string when there is no auth result or its openid is empty, so
     * setCustomerUserId never receives null from init.
     */
    private String getOpenId() {
        INTLAuthResult intlAuthResult = INTLAuth.getAuthResult();
        String openId = null;
        if (null != intlAuthResult && EmptyUtils.isNonEmpty(intlAuthResult.openid_)) {
            openId = intlAuthResult.openid_;
        }

        return null == openId ? "" : openId;
    }

    @Override
    public void onNewToken(String token) {
        if (null == INTLSDK.getActivity()) {
            INTLLog.w("INTLSDK.getActivity() is null");
            return;
        }

        INTLLog.i("token:" + token);
        AppsFlyerLib.getInstance().updateServerUninstallToken(INTLSDK.getActivity(), token);
    }

    /**
     * Stop data transmit for server
     * @param isCollectStop true---stop, false---play
     */
    public void setCollectionStop(boolean isCollectStop) {
        INTLLog.i("setCollectionStop:" + isCollectStop);

        // INTLSDK.getActivity() must be non-null here. Passing true stops AppsFlyer, which also
        // makes appsFlyerStart skip start.
        AppsFlyerLib.getInstance().stop(isCollectStop, INTLSDK.getActivity().getApplicationContext());
    }
}
