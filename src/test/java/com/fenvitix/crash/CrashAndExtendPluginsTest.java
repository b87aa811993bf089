/*
 * Checks the crash-reporting and extend plug-ins as the core drives them, each built by reflection
 * from its class name. The tests then read the arguments recorded for the SDK calls the plug-in
 * made and the JSON results it posted to the core. Each test first resets the test process and
 * sets up a ContraReturn activity. Extend calls answer in two ways, by the invoked method's return
 * value and by a result on method id 1301, and one shared helper checks that result. The After
 * step puts back the Bugly app id that one test sets to empty.
 */
package com.fenvitix.crash;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.appsflyer.AppsFlyerLib;
import com.fenvitix.core.crash.CrashInterface;
import com.fenvitix.stub.SdkCalls;
import com.fenvitix.tools.IT;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.norvevan.game.contra.ContraReturn;
import com.norvevan.game.contra.TestProcess;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The crash reporters and the extend calls as the core drives them. */
@RunWith(RobolectricTestRunner.class)
public class CrashAndExtendPluginsTest {
    /**
     * Used to ask the AppsFlyer and Firebase SDKs for the expected values, and to install Play
     * services, against the same activity the plug-ins run with.
     */
    private ContraReturn activity;

    @Before
    public void startTheGame() throws Exception {
        TestProcess.reset();
        // setup() takes the activity through its create, start and resume callbacks before get()
        // returns it.
        activity = Robolectric.buildActivity(ContraReturn.class).setup().get();
    }

    @After
    public void restoreConfig() {
        // Runs after every test, failed ones included, so the empty app id set by
        // buglyNeedsAnAppId is not left in place.
        TestProcess.setConfig("BUGLY_APP_ID_ANDROID", "bugly-app-id");
    }

    /** The plug-in as the core makes it, by class name, and started. */
    private static CrashInterface crash(String name) throws Exception {
        // The name is the simple class name under com.fenvitix.crash, so "BuglyCrash" loads
        // com.fenvitix.crash.BuglyCrash. newInstance needs a public no-argument constructor.
        CrashInterface plugin = (CrashInterface) Class.forName("com.fenvitix.crash." + name).newInstance();
        plugin.initCrash();
        return plugin;
    }

    /** An extend call as the core invokes it: the class made with the sequence id, the method by name. */
    private static Object extend(String className, String method, String param, String seqId) throws Exception {
        // Extend classes take the sequence id in their constructor and again as the second method
        // argument. The method must be public with a (String, String) signature. Anything it
        // throws arrives wrapped in InvocationTargetException.
        Object plugin = Class.forName("com.fenvitix.extend." + className).getConstructor(String.class).newInstance(seqId);
        return plugin.getClass().getMethod(method, String.class, String.class).invoke(plugin, param, seqId);
    }

    private static void assertExtendResult(JSONObject result, int retCode, String channel, String method) throws Exception {
        // Every extend result checked here carries method_id 1301, whichever extend method ran.
        // Only the code, channel and method name differ.
        assertEquals(1301, result.getInt("method_id"));
        assertEquals(retCode, result.getInt("ret_code"));
        assertEquals(channel, result.getString("channel"));
        assertEquals(method, result.getString("extend_method"));
    }

    @Test
    public void initCrashStartsTheReportersWithTheConfiguredAppId() throws Exception {
        crash("BuglyCrash");
        crash("FirebaseCrash");

        // The seven initCrashReport arguments, in recorded order: the configured app id, false,
        // 5000L, false, the id from IT.getUUId, version "1.0" and channel "GooglePlay".
        assertArrayEquals(new Object[]{"bugly-app-id", false, 5000L, false, IT.getUUId(), "1.0", "GooglePlay"},
                SdkCalls.last("Bugly.initCrashReport"));
        // With no user id set yet, Bugly receives "Unknown" as the user id, while the server URL
        // and the Crashlytics user id are empty strings.
        assertArrayEquals(new Object[]{"Unknown"}, SdkCalls.last("Bugly.setUserId"));
        assertArrayEquals(new Object[]{""}, SdkCalls.last("Bugly.setServerUrl"));
        assertArrayEquals(new Object[]{""}, SdkCalls.last("Crashlytics.setUserId"));
    }

    @Test
    public void buglyNeedsAnAppId() throws Exception {
        TestProcess.setConfig("BUGLY_APP_ID_ANDROID", "");
        crash("BuglyCrash");

        // An empty app id stops the Bugly plug-in before both calls, so nothing is recorded under
        // either name.
        assertNull(SdkCalls.last("Bugly.initCrashReport"));
        assertNull(SdkCalls.last("Bugly.setUserId"));
    }

    @Test
    public void breadcrumbsAndUserDataReachTheReporters() throws Exception {
        CrashInterface bugly = crash("BuglyCrash");
        // Level 0 produces no Bugly log, level 1 is logged as "E" and level 3 as "I". That leaves
        // two entries, in call order.
        bugly.logCrashInfo(0, "net", "silent");
        bugly.logCrashInfo(1, "net", "lost");
        bugly.logCrashInfo(3, "net", "back");
        bugly.setCrashUserValue("zone", "7");
        // A null user id reaches Bugly as the empty string.
        bugly.setCrashUserId(null);
        List<Object[]> logs = SdkCalls.all("BuglyLog");
        assertEquals(2, logs.size());
        assertArrayEquals(new Object[]{"E", "net", "lost"}, logs.get(0));
        assertArrayEquals(new Object[]{"I", "net", "back"}, logs.get(1));
        assertArrayEquals(new Object[]{"zone", "7"}, SdkCalls.last("Bugly.putUserData"));
        assertArrayEquals(new Object[]{""}, SdkCalls.last("Bugly.setUserId"));

        CrashInterface firebase = crash("FirebaseCrash");
        firebase.logCrashInfo(2, "net", "slow");
        firebase.setCrashUserValue("zone", "7");
        // An empty key is dropped, which is why setCustomKey is recorded only once, for "zone".
        firebase.setCrashUserValue("", "dropped");
        firebase.setCrashUserId("p1");
        // Crashlytics receives a single formatted line built from the level, the tag and the text.
        assertArrayEquals(new Object[]{"level=2, tag=net, log=slow"}, SdkCalls.last("Crashlytics.log"));
        assertEquals(1, SdkCalls.all("Crashlytics.setCustomKey").size());
        assertArrayEquals(new Object[]{"zone", "7"}, SdkCalls.last("Crashlytics.setCustomKey"));
        assertArrayEquals(new Object[]{"p1"}, SdkCalls.last("Crashlytics.setUserId"));
    }

    @Test
    public void reportExceptionReachesTheReportersThroughBuglysCrashCallback() throws Exception {
        HashMap<String, String> extra = new HashMap<>();
        extra.put("scene", "battle");
        crash("BuglyCrash").reportException(3, "NullReferenceException", "no unit", "at Unit.Move()", extra);
        // the crash callback answers the extras, with the core's attachment only when it has one
        assertArrayEquals(new Object[]{3, "NullReferenceException", "no unit", "at Unit.Move()", Map.of("scene", "battle"), Map.of()},
                SdkCalls.last("Bugly.postException"));

        CrashInterface firebase = crash("FirebaseCrash");
        firebase.setCrashUserId("p1");
        firebase.reportException(3, "NullReferenceException", "no unit", "at Unit.Move()", extra);
        // The recorded Throwable's message joins the name, the message and the extras as JSON. The
        // stack text travels as its cause's message.
        Throwable recorded = (Throwable) SdkCalls.last("Crashlytics.recordException")[0];
        assertEquals("exceptionName:NullReferenceException exceptionMsg:no unit extraInfo:{\"scene\":\"battle\"}", recorded.getMessage());
        assertEquals("at Unit.Move()", recorded.getCause().getMessage());
        // The three calls come from initCrash (empty id), setCrashUserId("p1") and
        // reportException.
        assertEquals(3, SdkCalls.all("Crashlytics.setUserId").size());
    }

    @Test
    public void appsFlyerExtendAnswersTheUidOn1301() throws Exception {
        Object uid = extend("AppsFlyerExtend", "getAppsFlyerUID", "", "x1");

        // The expected uid is asked of AppsFlyerLib with the same activity, so both values come
        // from the same SDK instance.
        assertEquals(AppsFlyerLib.getInstance().getAppsFlyerUID(activity), uid);
        JSONObject result = TestProcess.lastCoreResult(1301);
        assertExtendResult(result, 0, "AppsFlyer", "getAppsFlyerUID");
        assertEquals(uid, result.getString("ret_msg"));
    }

    @Test
    public void buglyExtendSetsTheAppVersion() throws Exception {
        // Method.invoke returns null for a void method, so this null only shows that the call
        // completed.
        assertNull(extend("BuglyExtend", "setBuglyAppVersion", "2.3.4", "x2"));
        assertArrayEquals(new Object[]{"2.3.4"}, SdkCalls.last("Bugly.setAppVersion"));
    }

    @Test
    public void extendCallsBeforeTheSdkStartsAnswerWithoutAnActivity() throws Exception {
        // a fresh process where INTLSDK.initialize has not run yet
        TestProcess.reset();
        // After a second reset with no activity set up, the version does not reach Bugly. The
        // Firebase call returns null and answers code 3 on 1301.
        assertNull(extend("BuglyExtend", "setBuglyAppVersion", "2.3.4", "x5"));
        assertNull(SdkCalls.last("Bugly.setAppVersion"));
        assertNull(extend("FirebaseExtend", "getInstanceIDAsync", "", "x6"));
        assertExtendResult(TestProcess.lastCoreResult(1301), 3, "Firebase", "getInstanceIDAsync");
    }

    @Test
    public void firebaseExtendAnswersTheInstanceIdOn1301() throws Exception {
        // With Play services installed, the instance-id task succeeds, and ret_msg must equal the
        // id the SDK gives for the same activity.
        TestProcess.installPlayServices(activity);
        assertNull(extend("FirebaseExtend", "getInstanceIDAsync", "", "x3"));

        JSONObject result = TestProcess.lastCoreResult(1301);
        assertExtendResult(result, 0, "Firebase", "getInstanceIDAsync");
        assertEquals(FirebaseAnalytics.getInstance(activity).getAppInstanceId().getResult(), result.getString("ret_msg"));
    }

    @Test
    public void aFailedInstanceIdTaskIsAnsweredOnce() throws Exception {
        // without Play services the instance id task fails
        extend("FirebaseExtend", "getInstanceIDAsync", "", "x4");

        // Counting matching core lines checks that the failure is posted exactly once for x4. The
        // trailing space stops a longer id such as x40 from matching.
        assertEquals(1, TestProcess.coreLines().stream().filter(line -> line.contains("observer=1301 seq=x4 ")).count());
        JSONObject result = TestProcess.lastCoreResult(1301);
        assertExtendResult(result, 3, "Firebase", "getInstanceIDAsync");
        // On failure there is no ret_msg. The task's error goes to third_msg as "code: name".
        assertFalse(result.has("ret_msg"));
        assertEquals("1: SERVICE_MISSING", result.getString("third_msg"));
        // This is the project's own analytics class, not the Firebase one imported above. Under
        // the same failing setup its getInstanceID answers null.
        com.fenvitix.analytics.FirebaseAnalytics analytics = new com.fenvitix.analytics.FirebaseAnalytics();
        analytics.init();
        assertNull(analytics.getInstanceID("t"));
    }
}
