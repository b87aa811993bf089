/*
 * Checks the two permission gate activities, INTL's PermissionGrantActivity and IMSDK's. Each
 * scenario is written once as a private method and run for both classes. A gate opens with a
 * warning dialog, and confirming it requests READ and WRITE. answer() then acts as the system
 * request screen, granting or denying with or without a rationale, including the focus changes and
 * the result delivery. Success means exactly one intent to ContraReturn with the gate finishing.
 * Other scenarios cover the settings dialog, the exit button and the gates' requestPerms API.
 */
package com.fenvitix.tools.permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;

import com.norvevan.game.contra.ContraReturn;
import com.norvevan.game.contra.TestProcess;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

/**
 * The two permission gates (INTL and IMSDK), each started as the framework starts it, with the
 * user's answers to the system permission request supplied as the framework would.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionGatesTest {
    private static final String READ = Manifest.permission.READ_EXTERNAL_STORAGE;
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private static final Class<? extends Activity> INTL_GATE = PermissionGrantActivity.class;
    private static final Class<? extends Activity> IMSDK_GATE = com.tencent.imsdk.android.tools.PermissionGrantActivity.class;

    /**
     * The controller for the gate running in the current test. answer() and the pause scenario
     * drive the gate's focus and lifecycle through it.
     */
    private ActivityController<? extends Activity> controller;

    /** What a running gate's public API answers: the codes its callback got, per call. */
    private interface PublicApi {
        void requestWrite(Activity gate, List<Integer> codes);

        boolean hasWrite(Activity gate);
    }

    /**
     * System.exit throws here instead of ending the test JVM: Robolectric shadows killProcess but
     * has no hook for System.exit, and Java 17 still lets a test install a security manager.
     */
    private static final class ExitTrap extends SecurityManager {
        /**
         * Stays null until an exit is attempted.
         */
        Integer status;

        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkPermission(Permission perm, Object context) {
        }

        @Override
        public void checkExit(int status) {
            // The status is stored before the throw, so the test can read it after catching the
            // exception.
            this.status = status;
            throw new SecurityException("exit " + status);
        }
    }

    @Before
    public void freshProcess() throws Exception {
        TestProcess.reset();
        fillPermissionNames(INTL_GATE);
        fillPermissionNames(IMSDK_GATE);
    }

    /**
     * Robolectric adds a public instance field to android.Manifest.permission, which the gates'
     * scan of its constants cannot read (IllegalArgumentException); so the gates' set of platform
     * permission names is filled here with those constants, as the scan fills it on a device.
     */
    @SuppressWarnings("unchecked")
    private static void fillPermissionNames(Class<? extends Activity> gateClass) throws Exception {
        Field names = gateClass.getDeclaredField("mPermissions");
        names.setAccessible(true);
        // Reading with get(null) treats mPermissions as a static field.
        Set<String> set = (Set<String>) names.get(null);
        // Cleared first, so the set holds exactly the constants added below.
        set.clear();
        for (Field constant : Manifest.permission.class.getFields()) {
            // get(null) on an instance field would throw, which is why only static fields are
            // read.
            if (Modifier.isStatic(constant.getModifiers())) {
                set.add((String) constant.get(null));
            }
        }
    }

    private Activity start(Class<? extends Activity> gateClass) {
        controller = Robolectric.buildActivity(gateClass).setup();
        // Idling runs the work the gate posted, so its warning dialog is showing before the text
        // is checked.
        idle();
        assertEquals(text("permission_grant_warning", gateClass), message());
        return controller.get();
    }

    /** A dialog text, as the gate looks it up: intl_* for the INTL gate, itop_* for the IMSDK one. */
    private static String text(String name, Class<? extends Activity> gateClass) {
        android.content.res.Resources res = RuntimeEnvironment.getApplication().getResources();
        // Only INTL_GATE, compared by identity, gets the intl_ prefix; any other class gets itop_.
        String prefix = gateClass == INTL_GATE ? "intl_" : "itop_";
        return res.getString(res.getIdentifier(prefix + name, "string", RuntimeEnvironment.getApplication().getPackageName()));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog dialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Fails the helper as soon as the gate has dismissed its latest dialog.
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static CharSequence message() {
        return shadowOf(dialog()).getMessage();
    }

    private static void click(int button) {
        dialog().getButton(button).performClick();
        // Idling after the click lets the gate's reaction, whether a request, a new dialog or a
        // started game, happen before the next check.
        idle();
    }

    /**
     * The user answers the system's request screen, which holds the focus meanwhile, the denied
     * permissions with or without a rationale; the screen's result comes back and the gate's
     * window has the focus again.
     */
    private ShadowActivity.PermissionsRequest answer(Activity gate, boolean rationale, String... denied) {
        ShadowActivity.PermissionsRequest request = shadowOf(gate).getLastRequestedPermission();
        // Both gates are expected to use request code 100001.
        assertEquals(100001, request.requestCode);
        Intent screen = shadowOf(gate).getNextStartedActivity();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, screen.getAction());
        // Mirrors the device order: the gate loses focus while the screen is up, gets the result,
        // and then regains focus.
        controller.windowFocusChanged(false);
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            String permission = request.requestedPermissions[i];
            if (Arrays.asList(denied).contains(permission)) {
                // A denied permission is also denied at the application level and given the
                // rationale flag, so the gate's own checks agree with the result array.
                shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(permission);
                shadowOf(gate.getPackageManager()).setShouldShowRequestPermissionRationale(permission, rationale);
                results[i] = PackageManager.PERMISSION_DENIED;
            } else {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
                results[i] = PackageManager.PERMISSION_GRANTED;
            }
        }
        // The result goes back as the request screen's activity result, carrying the permission
        // names and the grant codes.
        shadowOf(gate).receiveResult(screen, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        controller.windowFocusChanged(true);
        idle();
        return request;
    }

    private static List<Intent> started(Activity gate) {
        List<Intent> started = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(gate).getNextStartedActivity()) != null; ) {
            // Popping also empties the queue. Inserting at the front reverses the order in which
            // intents were popped.
            started.add(0, intent);
        }
        return started;
    }

    private static void assertGameStartedOnce(Activity gate) {
        List<Intent> started = started(gate);
        assertEquals(1, started.size());
        assertEquals(ContraReturn.class.getName(), started.get(0).getComponent().getClassName());
        // The flags must be exactly SINGLE_TOP with CLEAR_TOP, nothing more.
        assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP, started.get(0).getFlags());
        assertTrue(gate.isFinishing());
    }

    private void allGrantedAtOnceStartsTheGame(Class<? extends Activity> gateClass) {
        Activity gate = start(gateClass);
        // Nothing is requested until the user confirms the warning.
        assertNull(shadowOf(gate).getLastRequestedPermission());

        click(DialogInterface.BUTTON_POSITIVE);
        // Both permissions are requested, READ first, and all are granted.
        assertArrayEquals(new String[]{READ, WRITE}, answer(gate, false).requestedPermissions);

        assertGameStartedOnce(gate);
    }

    @Test
    public void intlGateAllGrantedAtOnceStartsTheGame() {
        allGrantedAtOnceStartsTheGame(INTL_GATE);
    }

    @Test
    public void imsdkGateAllGrantedAtOnceStartsTheGame() {
        allGrantedAtOnceStartsTheGame(IMSDK_GATE);
    }

    private void oneDeniedExplainsAndAsksAgain(Class<? extends Activity> gateClass) {
        Activity gate = start(gateClass);
        AlertDialog warning = dialog();
        click(DialogInterface.BUTTON_POSITIVE);
        // WRITE is denied while the system still offers a rationale.
        ShadowActivity.PermissionsRequest first = answer(gate, true, WRITE);

        // the explaining dialog again, and confirming it asks the system again
        assertNotSame(warning, dialog());
        assertEquals(text("permission_grant_warning", gateClass), message());
        // Nothing may be started after a partial denial.
        assertTrue(started(gate).isEmpty());
        click(DialogInterface.BUTTON_POSITIVE);
        // A new request object shows that the system was asked a second time.
        assertNotSame(first, answer(gate, false));

        assertGameStartedOnce(gate);
    }

    @Test
    public void intlGateOneDeniedExplainsAndAsksAgain() {
        oneDeniedExplainsAndAsksAgain(INTL_GATE);
    }

    @Test
    public void imsdkGateOneDeniedExplainsAndAsksAgain() {
        oneDeniedExplainsAndAsksAgain(IMSDK_GATE);
    }

    /** The system's request screen pauses the gate, and the answer resumes it. */
    private void resumedByAnAnswerAsksNoSecondTime(Class<? extends Activity> gateClass) {
        Activity gate = start(gateClass);
        click(DialogInterface.BUTTON_POSITIVE);
        // The pause and resume around the answer act as the system screen covering the gate.
        // Afterwards exactly one dialog is showing, so resuming adds no second dialog or request.
        controller.pause();
        answer(gate, true, WRITE);
        controller.resume();
        idle();
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());

        click(DialogInterface.BUTTON_POSITIVE);
        controller.pause();
        answer(gate, false);
        controller.resume();
        idle();
        assertGameStartedOnce(gate);
    }

    @Test
    public void intlGateResumedByAnAnswerAsksNoSecondTime() {
        resumedByAnAnswerAsksNoSecondTime(INTL_GATE);
    }

    @Test
    public void imsdkGateResumedByAnAnswerAsksNoSecondTime() {
        resumedByAnAnswerAsksNoSecondTime(IMSDK_GATE);
    }

    private void withoutWarningAgainAsksAgainForItsListOnly(Class<? extends Activity> gateClass, String metaData) {
        // Sets the gate's meta-data flag to false in the application info the package manager
        // returns.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                .applicationInfo.metaData.putBoolean(metaData, false);
        Activity gate = start(gateClass);
        click(DialogInterface.BUTTON_POSITIVE);
        answer(gate, true, WRITE);

        // With the flag false, no dialog comes between the denial and the next request, which asks
        // again for READ and WRITE.
        assertArrayEquals(new String[]{READ, WRITE}, answer(gate, false).requestedPermissions);
        assertGameStartedOnce(gate);
    }

    @Test
    public void intlGateWithoutWarningAgainAsksAgainForItsListOnly() {
        withoutWarningAgainAsksAgainForItsListOnly(INTL_GATE, "INTLSDK_SHOW_PERMISSION_WARNING_AGAIN");
    }

    @Test
    public void imsdkGateWithoutWarningAgainAsksAgainForItsListOnly() {
        withoutWarningAgainAsksAgainForItsListOnly(IMSDK_GATE, "IMSDK_SHOW_PERMISSION_WARNING_AGAIN");
    }

    private void alwaysDeniedOpensTheSettingsDialog(Class<? extends Activity> gateClass) {
        Activity gate = start(gateClass);
        click(DialogInterface.BUTTON_POSITIVE);
        answer(gate, true, READ, WRITE);
        click(DialogInterface.BUTTON_POSITIVE);
        // "don't ask again": the system no longer offers a rationale
        answer(gate, false, READ, WRITE);

        assertEquals(text("always_denied_warning", gateClass), message());
        // The neutral button opens the app's details settings in a new task, and the gate stays
        // open.
        click(DialogInterface.BUTTON_NEUTRAL);
        List<Intent> started = started(gate);
        assertEquals(1, started.size());
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.get(0).getAction());
        assertEquals("package:" + gate.getPackageName(), started.get(0).getDataString());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.get(0).getFlags());
        assertFalse(gate.isFinishing());
    }

    @Test
    public void intlGateAlwaysDeniedOpensTheSettingsDialog() {
        alwaysDeniedOpensTheSettingsDialog(INTL_GATE);
    }

    @Test
    public void imsdkGateAlwaysDeniedOpensTheSettingsDialog() {
        alwaysDeniedOpensTheSettingsDialog(IMSDK_GATE);
    }

    private void exitEndsTheProcess(Class<? extends Activity> gateClass) {
        Activity gate = start(gateClass);
        ExitTrap trap = new ExitTrap();
        // The trap is installed only around the click and the idle, and it is removed in finally
        // so later tests can exit normally.
        System.setSecurityManager(trap);
        try {
            dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            // The exit runs as posted work, so it is idle() that hits checkExit and throws.
            assertThrows(SecurityException.class, PermissionGatesTest::idle);
        } finally {
            System.setSecurityManager(null);
        }

        // Exit status 1, a killed process, a task moved to the back and no started activity
        // together make up the exit path.
        assertEquals(Integer.valueOf(1), trap.status);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(shadowOf(gate).isTaskMovedToBack());
        assertTrue(started(gate).isEmpty());
    }

    @Test
    public void intlGateExitEndsTheProcess() {
        exitEndsTheProcess(INTL_GATE);
    }

    @Test
    public void imsdkGateExitEndsTheProcess() {
        exitEndsTheProcess(IMSDK_GATE);
    }

    /** requestPerms on the running gate, as a caller of its public API, three times over. */
    private void requestPermsAnswersThroughItsCallback(Class<? extends Activity> gateClass, PublicApi api, int success) {
        Activity gate = start(gateClass);
        List<Integer> codes = new ArrayList<>();

        api.requestWrite(gate, codes);
        // Only WRITE is requested, and the answer denies it with a rationale.
        assertArrayEquals(new String[]{WRITE}, answer(gate, true, WRITE).requestedPermissions);
        api.requestWrite(gate, codes);
        answer(gate, false, WRITE);
        assertFalse(api.hasWrite(gate));
        // still asked: 12; denied for good: 13, once
        assertEquals(List.of(12, 13), codes);

        // With WRITE granted beforehand, the third call answers at once. The unchanged last
        // request shows that no new system request was made.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE);
        ShadowActivity.PermissionsRequest last = shadowOf(gate).getLastRequestedPermission();
        api.requestWrite(gate, codes);
        assertEquals(List.of(12, 13, success), codes);
        assertSame(last, shadowOf(gate).getLastRequestedPermission());
        assertTrue(api.hasWrite(gate));
    }

    @Test
    public void intlGateRequestPermsAnswersThroughItsCallback() {
        requestPermsAnswersThroughItsCallback(INTL_GATE, new PublicApi() {
            public void requestWrite(Activity gate, List<Integer> codes) {
                ((PermissionGrantActivity) gate).requestPerms(result -> codes.add(result.ret_code_), WRITE);
            }

            public boolean hasWrite(Activity gate) {
                return ((PermissionGrantActivity) gate).hasPermission(WRITE);
            }
        }, 0);
    }

    @Test
    public void imsdkGateRequestPermsAnswersThroughItsCallback() {
        requestPermsAnswersThroughItsCallback(IMSDK_GATE, new PublicApi() {
            public void requestWrite(Activity gate, List<Integer> codes) {
                ((com.tencent.imsdk.android.tools.PermissionGrantActivity) gate).requestPerms(result -> codes.add(result.imsdkRetCode), WRITE);
            }

            public boolean hasWrite(Activity gate) {
                return ((com.tencent.imsdk.android.tools.PermissionGrantActivity) gate).hasPermission(WRITE);
            }
        }, 1);
    }
}
