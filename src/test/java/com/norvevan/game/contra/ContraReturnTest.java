/*
 * Drives the launcher activity through Robolectric's activity controller and checks what a start
 * does. It covers the storage, network and Bluetooth permission request, the cutout mode, the
 * error dialog when no OBB file is present, the engine's query methods, and the forwarding of
 * lifecycle callbacks to registered observers. Each test begins with TestProcess.reset so static
 * SDK state from an earlier test does not leak into it.
 */
package com.norvevan.game.contra;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.WindowManager;

import com.tencent.gcloud.plugin.GCloudAppLifecycle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContraReturnTest {

    /** A GCloud lifecycle observer, added by name as the game adds GCloud's own. */
    public static class GCloudRecorder implements GCloudAppLifecycle.Observer {
        /**
         * Static so the recorder, which the registry creates by name, and the test share one list;
         * it outlives each test, so the test clears it before use.
         */
        static final List<String> calls = new ArrayList<>();

        public void onCreate(Activity activity, Bundle savedInstanceState) { calls.add("onCreate"); }
        public void onActivityResult(int requestCode, int resultCode, Intent data) { calls.add("onActivityResult"); }
        public void onNewIntent(Intent intent) { calls.add("onNewIntent"); }
        public void onStart() { calls.add("onStart"); }
        public void onRestart() { calls.add("onRestart"); }
        public void onResume() { calls.add("onResume"); }
        public void onPause() { calls.add("onPause"); }
        public void onStop() { calls.add("onStop"); }
        public void onDestroy() { calls.add("onDestroy"); }
    }

    /**
     * Robolectric keeps classes loaded between tests, so without this reset static state left by
     * an earlier test's start would change this one's outcome.
     */
    @Before
    public void freshProcess() throws Exception {
        TestProcess.reset();
    }

    @Test
    public void startWithoutObbAsksPermissionsAndShowsTheObbError() {
        ContraReturn activity = Robolectric.buildActivity(ContraReturn.class).setup().get();

        assertTrue(activity.isResumed());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Request code 100 and this exact order of five permissions are what the activity asks for
        // when none is granted.
        assertEquals(100, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.INTERNET, Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN}, request.requestedPermissions);
        // Short-edges cutout mode lets the window draw into the display cutout area on the short
        // edges.
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
                activity.getWindow().getAttributes().layoutInDisplayCutoutMode);

        // No OBB was written, so the activity shows the broken-package error dialog.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Error", shadowOf(dialog).getTitle());
        assertEquals("Package is broken, Please re-download from googleplay.", shadowOf(dialog).getMessage());
        assertEquals("Quit", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        // The dialog is dismissed through its negative button, and idling the main looper lets the
        // dismissal take effect before isShowing is checked.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void startWithValidObbShowsNoDialogAndSkipsGrantedPermissions() throws Exception {
        // Writing a valid OBB removes the error dialog, and granting the three non-storage
        // permissions leaves only the two storage ones in the request, so the activity asks only
        // for what is not yet granted.
        ContraApplicationTest.writeObb(RuntimeEnvironment.getApplication());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN);

        ContraReturn activity = Robolectric.buildActivity(ContraReturn.class).setup().get();

        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void engineQueriesOnTheRunningActivity() {
        ActivityController<ContraReturn> controller = Robolectric.buildActivity(ContraReturn.class).setup();
        ContraReturn activity = controller.get();

        // Robolectric's default display has no cutout, so the notch height is "0"; the locale
        // string joins language and country with a hyphen.
        assertEquals("0", activity.GetNotchHeight());
        assertEquals("en-US", ContraReturn.getCurLocaleInfo());
        assertSame(activity, ContraReturn.getContextInstance());

        String base = activity.getApplicationInfo().sourceDir;
        // Setting splitSourceDirs directly makes the lookup predictable: "assets" matches
        // split_assets.apk and not the config split, while a name found in no split falls back to
        // the base APK's sourceDir.
        activity.getApplicationInfo().splitSourceDirs = new String[]{"/data/app/split_config.arm64_v8a.apk", "/data/app/split_assets.apk"};
        assertEquals("/data/app/split_assets.apk", activity.getContraSplitApkPath("assets"));
        assertEquals(base, activity.getContraSplitApkPath("missing"));

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("contra://open"));
        // newIntent delivers the intent to the running activity, which keeps it for getCurIntent
        // to return the same object.
        controller.newIntent(intent);
        assertSame(intent, activity.getCurIntent());
    }

    @Test
    public void gcloudObserversFollowTheActivityToItsDestruction() {
        GCloudRecorder.calls.clear();
        // Only create runs at first, so the recorder added after onCreate sees every later
        // callback from start on, but not onCreate itself.
        ActivityController<ContraReturn> controller = Robolectric.buildActivity(ContraReturn.class).create();
        // ContraReturn adds GCloud's observers by name in onCreate; one the app doesn't ship is skipped
        GCloudAppLifecycle.Instance.addObserverByName(GCloudRecorder.class.getName());

        controller.start().resume().pause().stop().destroy();

        // The exact list shows that each callback is forwarded once and in order, through
        // onDestroy.
        assertEquals(List.of("onStart", "onResume", "onPause", "onStop", "onDestroy"), GCloudRecorder.calls);
    }
}
