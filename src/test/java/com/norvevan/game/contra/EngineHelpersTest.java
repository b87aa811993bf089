/*
 * Calls the utility, notch and screenshot helpers directly, with Robolectric's application,
 * activity and media scanner, and checks the string each returns for present, missing and null
 * input. Battery values come from the sticky battery broadcast, the notch height from the window's
 * display cutout, and the screenshot folder from public Pictures storage.
 */
package com.norvevan.game.contra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Insets;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.view.DisplayCutout;
import android.view.InsetsController;
import android.view.InsetsState;

import com.ixsario.sshelper.SSHelper;
import com.norvevan.game.contra.utility.ShootGameUtilityActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;

/** The static helpers that the engine calls by name. */
@RunWith(RobolectricTestRunner.class)
public class EngineHelpersTest {

    /**
     * Builds a battery-changed intent that carries only temperature and status, the two extras the
     * assertions depend on.
     */
    private static Intent battery(int temperature, int status) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, temperature)
                .putExtra(BatteryManager.EXTRA_STATUS, status);
    }

    @Test
    public void batteryTelemetryReadsTheStickyBroadcast() {
        Application app = RuntimeEnvironment.getApplication();
        // Before any sticky battery broadcast exists, both helpers answer "-1".
        assertEquals("-1", ShootGameUtilityActivity.GetBatteryTemperature(app));
        assertEquals("-1", ShootGameUtilityActivity.getBatteryStatus(app));

        // EXTRA_TEMPERATURE is in tenths of a degree, so 356 is expected back as "35", and the
        // charging status as "1".
        app.sendStickyBroadcast(battery(356, BatteryManager.BATTERY_STATUS_CHARGING));
        assertEquals("35", ShootGameUtilityActivity.GetBatteryTemperature(app));
        assertEquals("1", ShootGameUtilityActivity.getBatteryStatus(app));

        // A zero temperature is expected as "-1", the same as no reading, and a full battery as
        // status "0"; a null context also gives "-1".
        app.sendStickyBroadcast(battery(0, BatteryManager.BATTERY_STATUS_FULL));
        assertEquals("-1", ShootGameUtilityActivity.GetBatteryTemperature(app));
        assertEquals("0", ShootGameUtilityActivity.getBatteryStatus(app));
        assertEquals("-1", ShootGameUtilityActivity.GetBatteryTemperature(null));
    }

    @Test
    public void memoryAndCpuTelemetryAnswerTheirMarkers() {
        // the activity manager here returns no memory info for the process
        assertEquals("20000", ShootGameUtilityActivity.GetUsedMemory(RuntimeEnvironment.getApplication()));
        // A null context gives the "-1" marker instead of throwing.
        assertEquals("-1", ShootGameUtilityActivity.GetUsedMemory(null));
        // no /system/bin/cat on the host: the failed read is cached as "N/A"
        assertEquals("N/A", ShootGameUtilityActivity.GetMaxCPUFreq());
        String temperature = ShootGameUtilityActivity.GetCPUTemperature();
        // The result depends on the host: where the thermal zone file is readable the value must
        // parse as a number from -1 to 999, and otherwise it is "-1".
        if (new File("/sys/devices/virtual/thermal/thermal_zone0/temp").canRead()) {
            long degrees = Long.parseLong(temperature);
            assertTrue(temperature, degrees >= -1 && degrees < 1000);
        } else {
            assertEquals("-1", temperature);
        }
    }

    @Test
    public void notchHeightComesFromTheDisplayCutout() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals("0", NotchScreen.NotchInScreenInfo(activity));

        // Feeding an InsetsState with an 80-pixel top cutout through the decor view's insets
        // controller, then idling the looper, makes the cutout reach the window, so the helper
        // then reports a notch of height 80.
        InsetsController controller = activity.getWindow().getDecorView().getViewRootImpl().getInsetsController();
        InsetsState state = new InsetsState(controller.getState(), true);
        state.setDisplayCutout(new DisplayCutout(Insets.of(0, 80, 0, 0), null, null, null, null));
        controller.onStateChanged(state);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(NotchScreen.hasNotchInScreen(activity));
        assertEquals("80", NotchScreen.NotchInScreenInfo(activity));
    }

    @Test
    public void screenshotFolderIsCreatedAndScanned() {
        // The folder name comes back with a path separator appended, and the folder is created if
        // absent.
        String path = SSHelper.GetPicturesFolderPath("Contra/");
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        assertEquals(new File(pictures, "Contra").getAbsolutePath() + File.separator, path);
        assertTrue(new File(path).isDirectory());

        // Robolectric's media scanner records the paths it is given instead of scanning them,
        // which is how the test sees the file was handed over.
        SSHelper.MediaScanFile(RuntimeEnvironment.getApplication(), path + "shot.png");
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(path + "shot.png"));
    }
}
