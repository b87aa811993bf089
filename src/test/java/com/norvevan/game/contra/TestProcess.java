/*
 * Puts the app's and SDKs' process-wide static state back to a fresh-start condition by
 * reflection, and captures lines prefixed "INTLCore " written to standard output. reset must run
 * before a test starts the activity. It loads the launcher class, then nulls, zeroes or empties
 * named static fields and stops the update keep-alive worker, and last installs the capturing
 * stream and clears earlier lines. Tests read the captured lines through coreLines and
 * lastCoreResult, while setConfig and installPlayServices prepare a setting or a package for a
 * test.
 */
package com.norvevan.game.contra;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.fenvitix.api.config.INTLConfig;
import com.fenvitix.stub.INTLCoreUpdate;
import com.fenvitix.update.tools.INTLUpdateKeepAliveWorker;
import com.tencent.gcloud.plugin.GCloudAppLifecycle;

import static org.robolectric.Shadows.shadowOf;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every test is a fresh start of the program, but Robolectric keeps the app's classes (and the
 * native core) loaded between tests: reset() puts their process-wide state back, and collects
 * the lines the native core prints from then on.
 */
public final class TestProcess {
    /**
     * Guarded by the class lock, because the capturing stream may be written from any thread and
     * readers copy the list under the same lock.
     */
    private static final List<String> coreLines = new ArrayList<>();
    /**
     * The stream this class put on System.out; keeping it stops each reset from wrapping again,
     * which would echo every byte once more per wrapper.
     */
    private static PrintStream installed;

    private TestProcess() {
    }

    public static void reset() throws Exception {
        // the launcher activity's class loads the native libraries before any SDK call
        Class.forName(ContraReturn.class.getName());
        set("com.fenvitix.api.INTLSDK", "mActivityCached", null);
        set("com.fenvitix.api.INTLSDK", "mActivityCur", null);
        set("com.fenvitix.api.INTLSDK", "mDisplayCutout", null);
        set("com.fenvitix.api.INTLSDK", "mLifeCycleManager", null);
        set("com.fenvitix.api.INTLSDK", "mIsPreRegisterLoaded", false);
        // clear empties the existing collection in place rather than replacing the field, so any
        // code holding the same reference sees it empty too.
        clear("com.fenvitix.foundation.Singleton", "sInstances");
        set("com.fenvitix.foundation.NDKHelper", "mSOLoaded", false);
        clear("com.fenvitix.core.lifecycle.LifeCycleManager", "mLifeCycleObservers");
        set("com.fenvitix.core.push.LocalNotificationManager", "mIsInitial", false);
        set("com.fenvitix.core.battery.BatteryStatusReceiver", "sIsRegister", false);
        clear("com.fenvitix.FacebookLifeCycleObserver", "mActivityMessageQueue");
        clear("com.fenvitix.GoogleLifeCycleObserver", "mActivityMessageQueue");
        clear("com.fenvitix.LineLifeCycleObserver", "mActivityMessageQueue");
        set("com.unity3d.player.UnityPlayer", "currentActivity", null);
        set("com.norvevan.game.contra.NotchScreen", "mOrientationListener", null);
        // The observer set belongs to the singleton instance, so it is read from
        // GCloudAppLifecycle.Instance rather than as a static.
        Field observers = field("com.tencent.gcloud.plugin.GCloudAppLifecycle", "observers");
        ((Collection<?>) observers.get(GCloudAppLifecycle.Instance)).clear();
        set("com.tencent.pandora.player.LivePlayer", "s_SurfaceTex", null);
        set("com.tencent.pandora.player.LivePlayer", "s_this", null);
        set("com.tencent.pandora.player.LivePlayer", "s_LivePlayer", null);
        set("com.tencent.pandora.player.LivePlayer", "s_VodPlayer", null);
        set("com.tencent.pandora.player.LivePlayer", "s_FboID", -1);
        set("com.tencent.pandora.player.LivePlayer", "s_FboTexID", -1);
        set("com.tencent.pandora.player.LivePlayer", "s_Width", 0);
        set("com.tencent.pandora.player.LivePlayer", "s_Height", 0);
        set("com.tencent.pandora.player.LivePlayer", "s_UpdateSurface", false);
        set("com.tencent.pandora.player.LivePlayer", "s_RecreateTex", false);
        set("com.fenvitix.update.tools.INTLUpdateKeepAliveSettings", "intlBackgroundUpdateEnabled", false);
        set("com.fenvitix.update.tools.INTLUpdateKeepAliveSettings", "intlUpdateBackgroundNotificationContentTitle", null);
        set("com.fenvitix.update.tools.INTLUpdateKeepAliveSettings", "mApplicatioin", null);
        // the keep-alive worker lets its notification, wake lock and core observer go
        INTLUpdateKeepAliveWorker updateWorker = INTLUpdateKeepAliveWorker.getInstance();
        updateWorker.stopWorking();
        // The managers are nulled only after stopWorking, so they are still there while the worker
        // stops.
        field("com.fenvitix.update.tools.INTLUpdateKeepAliveWorker", "mNotificationManager").set(updateWorker, null);
        field("com.fenvitix.update.tools.INTLUpdateKeepAliveWorker", "mPowerManager").set(updateWorker, null);
        // no download of the default repository runs in the core
        INTLCoreUpdate.reportProgress(0, 0, 0, 0, 0);
        set("com.fenvitix.webview.ipc.IPCWebViewPresenter", "sInstance", null);
        set("com.google.android.gms.auth.api.signin.GoogleSignIn", "signedInAccount", null);
        set("com.facebook.FacebookSdk", "applicationContext", null);
        set("com.fenvitix.common.LineUtil", "lineApiClient", null);
        // The push token manager's fields are not static, so the instance is fetched through its
        // static getInstance and the fields are reset on it.
        Object tokens = Class.forName("com.fenvitix.core.push.PushTokenManager").getMethod("getInstance").invoke(null);
        field("com.fenvitix.core.push.PushTokenManager", "mToken").set(tokens, null);
        ((Collection<?>) field("com.fenvitix.core.push.PushTokenManager", "mListeners").get(tokens)).clear();
        // Each permission activity keeps its own state map, so both are cleared.
        clear("com.fenvitix.tools.permission.PermissionGrantActivity", "mPermsStateMap");
        clear("com.tencent.imsdk.android.tools.PermissionGrantActivity", "mPermsStateMap");
        set("com.fenvitix.analytics.AdjustAnalytics", "isInitialized", false);
        set("com.fenvitix.analytics.AppsFlyerAnalytics", "isInitialized", false);
        set("com.fenvitix.analytics.FirebaseAnalytics", "mFirebaseAnalytics", null);
        set("com.adjust.sdk.Adjust", "started", null);
        set("com.appsflyer.AppsFlyerLib", "instance", null);
        set("com.google.firebase.analytics.FirebaseAnalytics", "instance", null);
        set("com.google.firebase.installations.FirebaseInstallations", "instance", null);
        set("com.tencent.bugly.crashreport.CrashReport", "started", null);
        // Empties the record of SDK calls, so a test's assertions see only the calls made after
        // its own start.
        clear("com.fenvitix.stub.SdkCalls", "calls");
        set("com.fenvitix.customer.CustomerAIHelp", "customerUserProfile", null);
        set("net.aihelp.init.AIHelpSupport", "initialized", false);
        set("net.aihelp.init.AIHelpSupport", "showing", false);
        clear("com.fenvitix.push.INTLFirebaseMessagingService", "alreadyNotifiedTimestamps");
        set("com.fenvitix.core.battery.BatteryStatusReceiver", "mBatteryLevel", 0);
        set("com.fenvitix.core.battery.BatteryStatusReceiver", "mBatteryState", 0);
        set("com.google.firebase.messaging.FirebaseMessaging", "instance", null);
        set("com.cmocmna.sdk.MNAPlatform", "initialized", false);
        set("com.cmocmna.sdk.MNAManager", "observer", null);
        // Runs last, so any lines printed while resetting, such as from the progress report above,
        // are dropped from the capture.
        captureCoreLines();
    }

    /** The lines the native core printed since the last reset. */
    public static synchronized List<String> coreLines() {
        // Returns a copy taken under the lock, so callers can iterate while the capture keeps
        // adding lines.
        return new ArrayList<>(coreLines);
    }

    /** The result JSON of the core's last line for this observer since the last reset, or null. */
    public static JSONObject lastCoreResult(int observerId) throws JSONException {
        List<String> lines = coreLines();
        // Scans from the end, so the most recent line for the observer wins.
        for (int i = lines.size() - 1; i >= 0; i--) {
            // The space after the id keeps observer 3 from matching a line for observer 30.
            if (lines.get(i).startsWith("INTLCore observer=" + observerId + " ")) {
                // The JSON starts right after " result=", which is 8 characters long; for
                // "INTLCore observer=3 ... result={...}" the parsed text is "{...}".
                return new JSONObject(lines.get(i).substring(lines.get(i).indexOf(" result=") + 8));
            }
        }
        // When no line matches since the last reset, the method returns null rather than throwing.
        return null;
    }

    /** One SDK setting, as the core's setConfig takes it (it lasts for the process). */
    public static void setConfig(String key, String value) {
        // A single-entry map; reset never touches this configuration, so the setting stays for the
        // rest of the process.
        HashMap<String, String> config = new HashMap<>();
        config.put(key, value);
        INTLConfig.setConfig(config);
    }

    /** Google Play services, as a device that has them. */
    public static void installPlayServices(Context context) {
        // A PackageInfo with only the package name set is what gets installed; no other details
        // are filled in.
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        playServices.applicationInfo = new ApplicationInfo();
        playServices.applicationInfo.packageName = playServices.packageName;
        shadowOf(context.getPackageManager()).installPackage(playServices);
    }

    private static Field field(String className, String name) throws Exception {
        // getDeclaredField finds only fields declared on that class itself, not inherited ones,
        // and setAccessible opens private fields.
        Field field = Class.forName(className).getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static void set(String className, String name, Object value) throws Exception {
        // The null target means every field passed here must be static; a primitive field takes a
        // boxed value such as false, 0 or -1.
        field(className, name).set(null, value);
    }

    private static void clear(String className, String name) throws Exception {
        Object value = field(className, name).get(null);
        if (value instanceof Map) {
            ((Map<?, ?>) value).clear();
        } else {
            // Anything that is not a Map must have a public no-argument clear method, found by
            // reflection; a null field value throws a NullPointerException here.
            value.getClass().getMethod("clear").invoke(value);
        }
    }

    private static synchronized void captureCoreLines() {
        coreLines.clear();
        // Once the wrapper is installed, only the captured lines are cleared, so repeated resets
        // keep a single wrapper.
        if (System.out == installed) {
            return;
        }
        final PrintStream original = System.out;
        // Wraps the current stream: every byte passes straight through, and it is also buffered
        // until a newline so each line can be rebuilt.
        installed = new PrintStream(new OutputStream() {
            private final ByteArrayOutputStream line = new ByteArrayOutputStream();

            @Override
            public void write(int b) {
                original.write(b);
                if (b != '\n') {
                    line.write(b);
                    return;
                }
                // Decoding only once the whole line is buffered keeps multi-byte UTF-8 characters
                // intact.
                String text = new String(line.toByteArray(), StandardCharsets.UTF_8);
                line.reset();
                // Only lines with the core's prefix are kept; all other output still reaches the
                // console unchanged.
                if (text.startsWith("INTLCore ")) {
                    synchronized (TestProcess.class) {
                        coreLines.add(text);
                    }
                }
            }
        }, true);
        // System.out is replaced for the whole process, and the original stream stays reachable
        // only through the wrapper.
        System.setOut(installed);
    }
}
