/*
 * Checks what the game activity's start sets up. The lifecycle monitors named in the LIFECYCLE
 * config are registered in order, after two built-in ones and before the scheme monitor. A name
 * with no class is logged and skipped without stopping the start. Every activity event reaches a
 * monitor. RecordingLifeCycleObserver's static event list is cleared before each test and the
 * shipped config restored after, since both outlive a single test.
 */
package com.fenvitix.core.lifecycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.fenvitix.RecordingLifeCycleObserver;
import com.fenvitix.api.config.INTLConfig;
import com.fenvitix.core.interfaces.ILifeCycle;
import com.norvevan.game.contra.ContraReturn;
import com.norvevan.game.contra.TestProcess;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** INTLSDK.initialize as ContraReturn runs it, and the monitors it wires. */
@RunWith(RobolectricTestRunner.class)
public class SdkStartTest {
    /**
     * The value as shipped; the first test asserts it before changing it.
     */
    private static final String SHIPPED_LIFECYCLE = "Facebook,Google,Line,Firebase";

    @Before
    public void freshProcess() throws Exception {
        TestProcess.reset();
        RecordingLifeCycleObserver.events.clear();
    }

    @After
    public void restoreConfig() {
        TestProcess.setConfig("LIFECYCLE", SHIPPED_LIFECYCLE);
    }

    @Test
    public void startRegistersTheMonitorsNamedInTheConfig() {
        assertEquals(SHIPPED_LIFECYCLE, INTLConfig.getConfig("LIFECYCLE", ""));
        // Missing has no class behind it, so it appears only in the log.
        TestProcess.setConfig("LIFECYCLE", "Facebook,Google,Line,Firebase,Missing");

        Robolectric.buildActivity(ContraReturn.class).setup();

        List<String> monitors = new ArrayList<>();
        // The expected list below gives the order in which LifeCycleManager holds the monitors.
        for (ILifeCycle monitor : LifeCycleManager.mLifeCycleObservers) {
            monitors.add(monitor.getClass().getSimpleName());
        }
        assertEquals(List.of("LifeCycleNative", "NetworkLifeCycleCallback", "FacebookLifeCycleObserver",
                "GoogleLifeCycleObserver", "LineLifeCycleObserver", "FirebaseLifeCycleObserver", "SchemeLifeCycleObserver"), monitors);
        boolean missingLogged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("INTL")) {
            // The logged name shows each config entry is looked up as
            // com.fenvitix.<name>LifeCycleObserver.
            missingLogged |= item.msg.contains("'com.fenvitix.MissingLifeCycleObserver' hook lifecycle error");
        }
        assertTrue(missingLogged);
    }

    @Test
    public void activityEventsReachEveryMonitor() throws Exception {
        // Only the Recording monitor is named, so its list holds the events a configured monitor
        // was sent.
        TestProcess.setConfig("LIFECYCLE", "Recording");
        ActivityController<ContraReturn> controller = Robolectric.buildActivity(ContraReturn.class).setup();
        ContraReturn activity = controller.get();

        activity.startActivityForResult(new Intent("com.example.LOGIN"), 7);
        // Answers the started screen with result code 1, which reaches the monitor as
        // onActivityResult 7 1.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), 1, new Intent());
        // A VIEW intent with a URL also makes the scheme monitor report it to the core.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("contra://wake")));
        activity.onRequestPermissionsResult(100, new String[]{"android.permission.BLUETOOTH"}, new int[]{0});
        controller.pause().stop().destroy();

        assertEquals(List.of("onCreate", "onStart", "onResume", "onActivityResult 7 1", "onNewIntent contra://wake",
                "onRequestPermissionsResult 100", "onPause", "onStop", "onDestroy"), RecordingLifeCycleObserver.events);
        JSONObject scheme = TestProcess.lastCoreResult(101);
        // The scheme report goes to observer 101 as method 110, with the URL in extra_json.
        assertEquals(110, scheme.getInt("method_id"));
        assertEquals("contra://wake", new JSONObject(scheme.getString("extra_json")).getString("url"));
    }
}
