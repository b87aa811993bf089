/*
 * Each test builds a fresh game activity after TestProcess.reset, makes the plug-ins by class name
 * as the core does, and reads back the arguments each SDK call received through SdkCalls: last
 * gives the newest call's argument array or null, and all gives every call in order. Config
 * switches are set through TestProcess.setConfig inside a test and put back to 0 after it, so
 * tests don't depend on the order they run in. Each argument array is compared position by
 * position, so a swapped slot fails the test.
 */
package com.fenvitix.analytics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.LogLevel;
import com.facebook.FacebookSdk;
import com.fenvitix.api.auth.INTLAuthResult;
import com.fenvitix.core.analytics.AnalyticsInterface;
import com.fenvitix.core.push.PushTokenManager;
import com.fenvitix.stub.SdkCalls;
import com.google.firebase.installations.FirebaseInstallations;
import com.norvevan.game.contra.ContraReturn;
import com.norvevan.game.contra.TestProcess;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/** The analytics channels as the core drives them, checked by what reached each channel's SDK. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsPluginsTest {
    private ContraReturn activity;

    @Before
    public void startTheGame() throws Exception {
        // Reset first, so the activity is built against a reset process.
        TestProcess.reset();
        activity = Robolectric.buildActivity(ContraReturn.class).setup().get();
    }

    @After
    public void restoreConfig() {
        // Every switch a test in this class sets goes back to 0, whether or not the test set it.
        TestProcess.setConfig("ANALYTICS_AUTH_REPORT_ENABLE", "0");
        TestProcess.setConfig("ADJUST_DEFERED_REATTRIBUTION", "0");
        TestProcess.setConfig("ADJUST_OPEN_DEEPLINK_ENABLE", "0");
    }

    /** The plug-in as the core makes it, by class name, and started. */
    private static AnalyticsInterface plugin(String name) throws Exception {
        // newInstance then init, the two steps the core takes; only the missing-init test skips
        // init.
        AnalyticsInterface plugin = (AnalyticsInterface) Class.forName("com.fenvitix.analytics." + name).newInstance();
        plugin.init();
        return plugin;
    }

    private static HashMap<String, String> params(String... keysAndValues) {
        HashMap<String, String> params = new HashMap<>();
        // Arguments alternate key and value and must come in pairs.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return params;
    }

    private static INTLAuthResult login(String openId, int firstLogin, int methodId) {
        INTLAuthResult result = new INTLAuthResult();
        result.openid_ = openId;
        result.first_login_ = firstLogin;
        result.method_id_ = methodId;
        return result;
    }

    @Test
    public void initStartsEachSdkWithTheConfiguredKeys() throws Exception {
        for (String name : new String[]{"AdjustAnalytics", "AppsFlyerAnalytics", "FacebookAnalytics", "FirebaseAnalytics"}) {
            plugin(name);
        }

        // Adjust.onCreate's arguments: app token, environment, tracker token and log level ERROR,
        // with the other slots null.
        assertArrayEquals(new Object[]{"adjust-app-token", "production", null, "adjust-tracker-token", LogLevel.ERROR, null, null, null},
                SdkCalls.last("Adjust.onCreate"));
        assertArrayEquals(new Object[]{"appsflyer-dev-key", false, false, false, false}, SdkCalls.last("AppsFlyer.start"));
        // Before any login AppsFlyer gets an empty customer user id.
        assertArrayEquals(new Object[]{""}, SdkCalls.last("AppsFlyer.setCustomerUserId"));
        assertTrue(FacebookSdk.isInitialized());
        assertEquals("100000000000000", FacebookSdk.getApplicationId());
        assertNotNull(FirebaseAnalytics.mFirebaseAnalytics);
    }

    @Test
    public void reportEventHandsNameAndParamsToEachSdk() throws Exception {
        AnalyticsInterface adjust = plugin("AdjustAnalytics");
        // isPartnerParameters true puts the params in the third slot, the partner parameters;
        // without it they go to the second.
        adjust.reportEvent("Adjust", "tok1", params("level", "3"), "{\"isPartnerParameters\":true}");
        assertArrayEquals(new Object[]{"tok1", Map.of(), Map.of("level", "3"), null, null}, SdkCalls.last("Adjust.trackEvent"));
        adjust.reportEvent("Adjust", "tok2", params("level", "4"), null);
        assertArrayEquals(new Object[]{"tok2", Map.of("level", "4"), Map.of(), null, null}, SdkCalls.last("Adjust.trackEvent"));
        // An empty event token sends nothing, so there are still two calls.
        adjust.reportEvent("Adjust", "", params("level", "5"), null);
        assertEquals(2, SdkCalls.all("Adjust.trackEvent").size());

        plugin("AppsFlyerAnalytics").reportEvent("AppsFlyer", "stage", params("level", "3"), null);
        assertArrayEquals(new Object[]{"stage", Map.of("level", "3")}, SdkCalls.last("AppsFlyer.logEvent"));

        AnalyticsInterface facebook = plugin("FacebookAnalytics");
        facebook.reportEvent("Facebook", "stage", params("level", "3"), null);
        // A null param map reaches Facebook as an empty map.
        facebook.reportEvent("Facebook", "open", null, null);
        assertArrayEquals(new Object[]{"100000000000000", "stage", Map.of("level", "3")}, SdkCalls.all("Facebook.logEvent").get(0));
        assertArrayEquals(new Object[]{"100000000000000", "open", Map.of()}, SdkCalls.last("Facebook.logEvent"));

        // A null event name reaches Firebase as default_event.
        plugin("FirebaseAnalytics").reportEvent("Firebase", null, params("level", "3"), null);
        assertArrayEquals(new Object[]{"default_event", Map.of("level", "3")}, SdkCalls.last("Firebase.logEvent"));
    }

    @Test
    public void reportRevenueHandsPriceAndCurrencyToEachSdk() throws Exception {
        plugin("AdjustAnalytics").reportRevenue("Adjust", "buy", "USD", "0.99", params("sku", "gem"), null);
        // Adjust gets the price as the double 0.99 and the currency in its last two slots.
        assertArrayEquals(new Object[]{"buy", Map.of("sku", "gem"), Map.of(), 0.99, "USD"}, SdkCalls.last("Adjust.trackEvent"));

        plugin("AppsFlyerAnalytics").reportRevenue("AppsFlyer", "buy", "USD", "0.99", params("af_revenue", "5"), null);
        // af_revenue 5 is overwritten with the price 0.99 and af_currency is set from the currency
        // argument.
        assertArrayEquals(new Object[]{"buy", Map.of("af_revenue", "0.99", "af_currency", "USD")}, SdkCalls.last("AppsFlyer.logEvent"));

        plugin("FacebookAnalytics").reportRevenue("Facebook", "buy", "EUR", "1.5", params("sku", "gem"), null);
        // Facebook gets the price as a BigDecimal, here 1.5, next to the currency.
        assertArrayEquals(new Object[]{"100000000000000", BigDecimal.valueOf(1.5), "EUR", Map.of("sku", "gem")},
                SdkCalls.last("Facebook.logPurchase"));

        plugin("FirebaseAnalytics").reportRevenue("Firebase", "buy", "USD", "2.5", params("currency", "JPY"), null);
        // The caller's currency JPY is overwritten with USD, and value is the double 2.5.
        assertArrayEquals(new Object[]{"buy", Map.of("currency", "USD", "value", 2.5)}, SdkCalls.last("Firebase.logEvent"));
    }

    @Test
    public void aBadPriceOrAMissingInitReportsNoRevenueAndThrowsNothing() throws Exception {
        // the core's Firebase plug-in, made but not yet started
        AnalyticsInterface firebase = (AnalyticsInterface) Class.forName("com.fenvitix.analytics.FirebaseAnalytics").newInstance();
        // reportRevenue before init records no Firebase event and doesn't throw.
        firebase.reportRevenue("", "buy", "USD", "2.5", null, null);
        assertNull(SdkCalls.last("Firebase.logEvent"));

        // 0,99 doesn't parse: Adjust still sends the event, with null revenue and currency, while
        // Facebook logs no purchase.
        plugin("AdjustAnalytics").reportRevenue("", "buy", "USD", "0,99", params("sku", "gem"), null);
        assertArrayEquals(new Object[]{"buy", Map.of("sku", "gem"), Map.of(), null, null}, SdkCalls.last("Adjust.trackEvent"));
        plugin("FacebookAnalytics").reportRevenue("", "buy", "USD", "0,99", null, null);
        assertNull(SdkCalls.last("Facebook.logPurchase"));
        // A null price gives Firebase the currency but no value.
        plugin("FirebaseAnalytics").reportRevenue("", "buy", "USD", null, null, null);
        assertArrayEquals(new Object[]{"buy", Map.of("currency", "USD")}, SdkCalls.last("Firebase.logEvent"));
    }

    @Test
    public void loginAndLogoutReachTheAttributionSdks() throws Exception {
        AnalyticsInterface adjust = plugin("AdjustAnalytics");
        AnalyticsInterface appsFlyer = plugin("AppsFlyerAnalytics");
        // With first-login flag 0 AppsFlyer only records the customer user id and logs no event.
        appsFlyer.onLoginNotify(login("p1", 0, 102));
        assertArrayEquals(new Object[]{"p1"}, SdkCalls.last("AppsFlyer.setCustomerUserId"));
        assertNull(SdkCalls.last("AppsFlyer.logEvent"));

        // with auth reporting on, the events carry the ids of the core's Firebase plug-in
        TestProcess.setConfig("ANALYTICS_AUTH_REPORT_ENABLE", "1");
        TestProcess.installPlayServices(activity);
        plugin("FirebaseAnalytics");
        String instanceId = FirebaseAnalytics.mFirebaseAnalytics.getAppInstanceId().getResult();
        String installationId = FirebaseInstallations.getInstance().getId().getResult();

        // A first login (flag 1) goes to the register token, with openid, both Firebase ids and
        // the method id as a string, 102 becoming "102".
        adjust.onLoginNotify(login("p2", 1, 102));
        assertArrayEquals(new Object[]{"adjust-register-token", Map.of("openid", "p2", "firebase_app_instance_id", instanceId,
                "firebase_installations_id", installationId, "method_id", "102"), Map.of(), null, null},
                SdkCalls.last("Adjust.trackEvent"));
        // A repeat login goes to the login token instead.
        adjust.onLoginNotify(login("p2", 0, 101));
        assertEquals("adjust-login-token", SdkCalls.last("Adjust.trackEvent")[0]);

        // A first login makes AppsFlyer log af_complete_registration, without the openid in its
        // params, and set the customer user id.
        appsFlyer.onLoginNotify(login("p3", 1, 102));
        assertArrayEquals(new Object[]{"af_complete_registration", Map.of("firebase_app_instance_id", instanceId,
                "firebase_installations_id", installationId, "method_id", "102")},
                SdkCalls.last("AppsFlyer.logEvent"));
        assertArrayEquals(new Object[]{"p3"}, SdkCalls.last("AppsFlyer.setCustomerUserId"));
        // Logout sets the customer user id back to null.
        appsFlyer.onLogoutNotify();
        assertArrayEquals(new Object[]{null}, SdkCalls.last("AppsFlyer.setCustomerUserId"));
    }

    @Test
    public void aNewPushTokenReachesAdjustAndAppsFlyer() throws Exception {
        plugin("AdjustAnalytics");
        plugin("AppsFlyerAnalytics");
        // Neither plug-in is called after init, so init alone links them to token updates.
        PushTokenManager.getInstance().refreshToken("fcm-token");

        assertArrayEquals(new Object[]{"fcm-token"}, SdkCalls.last("Adjust.setPushToken"));
        assertArrayEquals(new Object[]{"fcm-token"}, SdkCalls.last("AppsFlyer.updateServerUninstallToken"));
    }

    @Test
    public void appsFlyerCollectionStopsAndResumes() throws Exception {
        AppsFlyerAnalytics appsFlyer = (AppsFlyerAnalytics) plugin("AppsFlyerAnalytics");
        // Each setCollectionStop call reaches AppsFlyer.stop with its flag, in call order.
        appsFlyer.setCollectionStop(true);
        appsFlyer.setCollectionStop(false);

        assertArrayEquals(new Object[]{true}, SdkCalls.all("AppsFlyer.stop").get(0));
        assertArrayEquals(new Object[]{false}, SdkCalls.all("AppsFlyer.stop").get(1));
    }

    @Test
    public void adjustDeferredDeepLinkReattributesAndOpensAsConfigured() throws Exception {
        plugin("AdjustAnalytics");
        ShadowApplication screens = shadowOf(RuntimeEnvironment.getApplication());
        // Drains activities already started, so the null check below sees only what the deep link
        // starts.
        while (screens.getNextStartedActivity() != null) {
        }
        Uri link = Uri.parse("contra://event/7");
        // With both switches at 0 a deferred deep link neither reattributes nor opens anything.
        Adjust.deliverDeferredDeeplink(link);
        assertNull(SdkCalls.last("Adjust.appWillOpenUrl"));
        assertNull(screens.getNextStartedActivity());

        TestProcess.setConfig("ADJUST_DEFERED_REATTRIBUTION", "1");
        TestProcess.setConfig("ADJUST_OPEN_DEEPLINK_ENABLE", "1");
        // With both at 1 the same link goes to appWillOpenUrl and opens as an ACTION_VIEW intent
        // with the link as its data.
        Adjust.deliverDeferredDeeplink(link);
        assertArrayEquals(new Object[]{link}, SdkCalls.last("Adjust.appWillOpenUrl"));
        Intent opened = screens.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(link, opened.getData());
    }
}
