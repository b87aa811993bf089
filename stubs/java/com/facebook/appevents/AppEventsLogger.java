// Stand-in for the Facebook SDK's AppEventsLogger: keeps each app event and purchase the app logs,
// under the SDK's app id (see com.fenvitix.stub.SdkCalls).
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.fenvitix.stub.SdkCalls;

import java.math.BigDecimal;
import java.util.Currency;

public class AppEventsLogger {
    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        if (!FacebookSdk.isInitialized()) {
            throw new FacebookException("The SDK has not been initialized, call FacebookSdk.sdkInitialize() first");
        }
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        logEvent(eventName, new Bundle());
    }

    public void logEvent(String eventName, Bundle parameters) {
        SdkCalls.keep("Facebook.logEvent", FacebookSdk.getApplicationId(), eventName, parameters);
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
        // A null currency throws here, whereas Facebook's logger reports the error and logs
        // nothing.
        SdkCalls.keep("Facebook.logPurchase", FacebookSdk.getApplicationId(), purchaseAmount, currency.getCurrencyCode(), parameters);
    }
}
