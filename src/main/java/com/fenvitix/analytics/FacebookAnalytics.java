/*
 * Forwards analytics calls to the Facebook App Events logger. Initialization is delegated to
 * FacebookUtil, and login and logout notifications are ignored. Each report checks its name and
 * the current activity, builds a fresh AppEventsLogger, and copies the string params into a
 * Bundle. Plain events go through logEvent and revenue goes through logPurchase.
 */
package com.fenvitix.analytics;

import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.auth.INTLAuthResult;
import com.fenvitix.common.FacebookUtil;
import com.fenvitix.core.analytics.AnalyticsInterface;
import com.fenvitix.foundation.EmptyUtils;
import com.fenvitix.foundation.INTLLog;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;

public class FacebookAnalytics implements AnalyticsInterface {

    @Override
    public void init() {
        INTLLog.i("Facebook Analytics init");
        FacebookUtil.initialize("");
    }

    @Override
    public void onLoginNotify(INTLAuthResult authResult) {

    }

    @Override
    public void reportEvent(String channel, String eventName, HashMap<String, String> params, String extraParams) {
        INTLLog.i("[ " + channel + " ] reportEvent eventName : " + eventName + ", params : " + (null != params ? params.toString() : "NULL") + " extraJson : " + extraParams);

        // The event name check comes first, so an empty name is rejected even when no activity is
        // set.
        if (EmptyUtils.isEmpty(eventName)) {
            INTLLog.e("[ " + channel + "] must specify the eventName");
            return;
        }

        if (null == INTLSDK.getActivity()) {
            INTLLog.e("[ " + channel + "] must execute INTLSDK.initialize() first !!!");
            return;
        }

        Context context = INTLSDK.getActivity();
        // A new logger is created on every call from the current activity; no logger is kept
        // between reports.
        AppEventsLogger appEventsLogger = AppEventsLogger.newLogger(context);

        // A null map and an empty map are treated the same and logged without a Bundle.
        if (null == params || params.size() == 0) {
            INTLLog.i("[" + channel + "] Facebook report with eventName :  " + eventName + " and has no parameter");
            appEventsLogger.logEvent(eventName);
        } else {
            INTLLog.i("[" + channel + "] Facebook report with eventName : " + eventName + " and has parameters");
            Bundle parameters = new Bundle();
            // Values are stored as strings; no numeric conversion is done, so Facebook receives
            // every parameter as text.
            for (HashMap.Entry<String, String> param : params.entrySet()) {
                parameters.putString(param.getKey(), param.getValue());
            }
            appEventsLogger.logEvent(eventName, parameters);
        }
    }

    @Override
    public void reportRevenue(String channel, String sku, String currency, String priceString, HashMap<String, String> params, String extraParams) {
        INTLLog.i("[ " + channel + " ] reportRevenue eventName : " + sku + ", params : " + (null != params ? params.toString() : "NULL") + " extraJson : " + extraParams);

        if (EmptyUtils.isEmpty(sku)) {
            INTLLog.e("[ " + channel + "] must specify the eventName");
            return;
        }

        if (null == INTLSDK.getActivity()) {
            INTLLog.e("[ " + channel + "] must execute INTLSDK.initialize() first !!!");
            return;
        }

        Context context = INTLSDK.getActivity();
        AppEventsLogger appEventsLogger = AppEventsLogger.newLogger(context);

        INTLLog.i("[" + channel + "] Facebook report with eventName : " + sku + " and has parameters");

        Bundle parameters = new Bundle();
        // Null params still give an empty Bundle, so logPurchase always receives a parameters
        // object.
        if (null != params) {
            for (HashMap.Entry<String, String> param : params.entrySet()) {
                parameters.putString(param.getKey(), param.getValue());
            }
        }

        // priceString must parse as a double, else no purchase is logged, and currency must be a
        // valid ISO 4217 code such as "USD", else an exception is thrown. The sku is only used in
        // logs; it is not sent as an event name.
        try {
            appEventsLogger.logPurchase(BigDecimal.valueOf(Double.parseDouble(priceString)), Currency.getInstance(currency), parameters);
        } catch (NumberFormatException | NullPointerException e) {
            INTLLog.e("[ " + channel + "] invalid price : " + priceString);
        }
    }

    @Override
    public void onLogoutNotify() {

    }

}
