/*
 * Robolectric tests for the background-update keep-alive path. When background update is on and
 * the game activity is stopped, the game starts a foreground service, and the service shows a
 * low-importance notification and holds a wake lock. The notification then mirrors the download
 * progress of repository 0. When the game comes back, the service is stopped and releases all of
 * this. Each test starts from a reset process with the game built and a 3 GB download reported,
 * and hideGame is the shared path to a running service.
 */
package com.fenvitix.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.PowerManager;

import com.fenvitix.stub.INTLCoreUpdate;
import com.fenvitix.update.service.INTLUpdateForegroundService;
import com.fenvitix.update.tools.INTLUpdateKeepAliveSettings;
import com.norvevan.game.contra.ContraReturn;
import com.norvevan.game.contra.TestProcess;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class BackgroundUpdateTest {
    /**
     * Sizes passed to reportProgress are in bytes, so 3 * GB is 3221225472 and must stay a long.
     */
    private static final long GB = 1024L * 1024 * 1024;

    private Application app;
    private ActivityController<ContraReturn> game;

    @Before
    public void freshProcess() throws Exception {
        TestProcess.reset();
        app = RuntimeEnvironment.getApplication();
        game = Robolectric.buildActivity(ContraReturn.class).setup();
        // as the game sets up background update, and the core starts downloading the default repository
        INTLUpdateKeepAliveSettings.setApplication(app);
        // The arguments are repository, total bytes, downloaded bytes, speed and percent, as the
        // assertions below show: repository 0 has 3 GB to fetch and nothing done yet.
        INTLCoreUpdate.reportProgress(0, 3 * GB, 0, 0, 0);
    }

    /** Hides the game with background update on, and runs the service it asks for as Android would. */
    private ServiceController<INTLUpdateForegroundService> hideGame() {
        INTLUpdateKeepAliveSettings.toggleBackgroundUpdate(true);
        game.pause().stop();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(INTLUpdateForegroundService.FOREGROUND_SERVICE_ACTION, started.getAction());
        assertEquals(app.getPackageName(), started.getPackage());
        // Robolectric only records startService, so the service is built from the recorded intent
        // by hand; startCommand(0, 1) passes no flags and start id 1.
        return Robolectric.buildService(INTLUpdateForegroundService.class, started).create().startCommand(0, 1);
    }

    private NotificationManager notifications() {
        return app.getSystemService(NotificationManager.class);
    }

    @Test
    public void hiddenGameWithADownloadStartsTheForegroundService() {
        // with background update off, hiding the game starts nothing
        game.pause().stop();
        assertNull(shadowOf(app).getNextStartedService());
        // Brings the game back to the foreground so that hideGame can stop it again with the
        // toggle on.
        game.restart().resume();

        INTLUpdateForegroundService service = hideGame().get();

        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(100, shadowOf(service).getLastForegroundNotificationId());
        assertEquals("INTLUpdate Channel", notification.getChannelId());
        assertEquals("Downloading update in the background", notification.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(shadowOf(notification.contentIntent).isImmutable());
        assertEquals(NotificationManager.IMPORTANCE_LOW, notifications().getNotificationChannel("INTLUpdate Channel").getImportance());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void downloadProgressReachesTheNotification() {
        hideGame();

        // Worked example: 1.5 GB of 3 GB prints as 1.5G/3.0G, a speed of 2048 prints as 2.0M/s,
        // and 49.6 percent becomes the progress value 50.
        INTLCoreUpdate.reportProgress(0, 3 * GB, 3 * GB / 2, 2048, 49.6);
        Notification notification = shadowOf(notifications()).getNotification(100);
        assertEquals("1.5G/3.0G\t2.0M/s", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(50, notification.extras.getInt(Notification.EXTRA_PROGRESS));

        // another repository's progress is not shown; a finished download leaves the title alone
        INTLCoreUpdate.reportProgress(1, GB, 1, 0, 0);
        // The text still shows repository 0's figures, so the report for repository 1 changed
        // nothing.
        assertEquals("1.5G/3.0G\t2.0M/s", shadowOf(notifications()).getNotification(100).extras.getString(Notification.EXTRA_TEXT));
        INTLCoreUpdate.reportProgress(0, 3 * GB, 3 * GB, 0, 100);
        notification = shadowOf(notifications()).getNotification(100);
        // At 100 percent the text is cleared to an empty string.
        assertEquals("", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Downloading update in the background", notification.extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void gameBackStopsTheServiceAndReleasesAll() {
        ServiceController<INTLUpdateForegroundService> service = hideGame();
        // a second start of the running service keeps the one wake lock
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        // Start id 2 stands for a second startService call on the already running service.
        service.startCommand(0, 2);

        // Restarting the game without resuming it is enough to make it request a stop.
        game.restart();
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertEquals(INTLUpdateForegroundService.FOREGROUND_SERVICE_ACTION, stopped.getAction());
        // Robolectric does not tear the service down on stopService, so it is destroyed here
        // explicitly.
        service.destroy();

        // No notifications are left, so the foreground notification was cancelled.
        assertEquals(0, shadowOf(notifications()).size());
        assertFalse(wakeLock.isHeld());
        // Checking the lock captured before the second start and the latest lock shows that
        // neither stays held.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        // the core no longer reports to the worker
        INTLCoreUpdate.reportProgress(0, 3 * GB, GB, 1024, 33);
        assertEquals(0, shadowOf(notifications()).size());
    }
}
