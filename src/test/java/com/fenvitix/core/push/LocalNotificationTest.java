/*
 * Exercises the local notification manager that the game start creates, fetched from the Singleton
 * registry after setup. Notifications are handed in as JSON with an id and a fire time in epoch
 * seconds. Due ones are shown only while the app is in the background; otherwise they are reported
 * to the core on observer 402. Later ones wait on the main looper's clock, and the alarm receiver
 * posts the one described in its intent. toBackground fakes the process importance so the game
 * counts as not in the foreground.
 */
package com.fenvitix.core.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.api.push.INTLLocalNotification;
import com.fenvitix.foundation.Singleton;
import com.norvevan.game.contra.ContraReturn;
import com.norvevan.game.contra.TestProcess;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.Duration;
import java.util.List;

/** Local notifications as the core hands them to the manager that INTLSDK.initialize started. */
@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {
    private ActivityController<ContraReturn> controller;
    private Context app;
    private LocalNotificationManager manager;

    @Before
    public void startTheGame() throws Exception {
        TestProcess.reset();
        controller = Robolectric.buildActivity(ContraReturn.class).setup();
        app = controller.get().getApplicationContext();
        // Taken from Singleton so the tests use the instance the start set up, not a new one.
        manager = Singleton.getSingleton(LocalNotificationManager.class);
    }

    private static INTLBaseParams params() {
        INTLBaseParams params = new INTLBaseParams();
        // Every call uses the same sequence id and method 404; the tests check only the
        // notifications and observer 402.
        params.seq_id_ = "seq-404";
        params.method_id_ = 404;
        return params;
    }

    private static String json(int id, long inSeconds) {
        // fireTime is now plus inSeconds in epoch seconds, so -1 is already due and 60 is a minute
        // ahead.
        return "{\"notificationID\":" + id + ",\"fireTime\":" + (System.currentTimeMillis() / 1000 + inSeconds)
                + ",\"title\":\"Energy\",\"content\":\"Full again\",\"actionType\":0}";
    }

    /** The app's process as no longer in the foreground. */
    public static void toBackground(Context app) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = app.getPackageName();
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        // Makes the activity manager list only this package, as a cached process.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(process));
    }

    private ShadowNotificationManager notifications() {
        return shadowOf(app.getSystemService(NotificationManager.class));
    }

    @Test
    public void dueNotificationIsShownInTheBackgroundAndItsTapReported() throws Exception {
        toBackground(app);
        manager.addLocalNotification(params(), new INTLLocalNotification(json(0, -1)));
        // Two notifications added with the same id 0 still give two notifications.
        manager.addLocalNotification(params(), new INTLLocalNotification(json(0, -1)));

        List<Notification> shown = notifications().getAllNotifications();
        assertEquals(2, shown.size());
        Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        String id = new JSONObject(tap.getStringExtra("notification_content")).getString("notificationID");
        // Id 0 is replaced by a fresh id, so each tap intent carries its own nonzero id.
        assertNotEquals("0", id);
        assertNotEquals(id, new JSONObject(shadowOf(shown.get(1).contentIntent).getSavedIntent()
                .getStringExtra("notification_content")).getString("notificationID"));

        // Delivering the tap intent to the activity reports it on observer 402 as type 4 with the
        // tapped notification.
        controller.newIntent(tap);
        JSONObject result = TestProcess.lastCoreResult(402);
        assertEquals(4, result.getInt("type"));
        assertEquals(id, new JSONObject(result.getString("notification")).getString("notificationID"));
    }

    @Test
    public void laterNotificationWaitsForItsTimeAndClearDropsThePending() throws Exception {
        toBackground(app);
        manager.addLocalNotification(params(), new INTLLocalNotification(json(5, 60)));
        // Idling 30 and then 31 seconds straddles the 60-second fire time; nothing is shown at 30.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(0, notifications().size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals("Energy", shadowOf(notifications().getNotification(5)).getContentTitle().toString());

        manager.addLocalNotification(params(), new INTLLocalNotification(json(6, 60)));
        // added again before it fires: only the new time counts, and clear still drops it
        manager.addLocalNotification(params(), new INTLLocalNotification(json(6, 90)));
        // 61 seconds passes the first time of 60 but not the new one of 90, so nothing is shown
        // yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertNull(notifications().getNotification(6));
        manager.clearLocalNotifications(params());
        // After clear, another 61 seconds passes the 90 mark and still nothing is shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(0, notifications().size());
    }

    @Test
    public void notificationDueInTheForegroundIsReportedNotShown() throws Exception {
        // Without toBackground the game is in the foreground when this falls due.
        manager.addLocalNotification(params(), new INTLLocalNotification(json(8, 60)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(0, notifications().size());
        JSONObject result = TestProcess.lastCoreResult(402);
        // In the foreground a due notification is reported as type 3 with its id, and nothing is
        // posted.
        assertEquals(3, result.getInt("type"));
        assertEquals("8", new JSONObject(result.getString("notification")).getString("notificationID"));
    }

    @Test
    public void alarmShowsItsNotificationAndSkipsMalformedJson() throws Exception {
        toBackground(app);
        Intent alarm = new Intent(app, ScheduledNotificationReceiver.class);
        // Malformed JSON in NOTIFICATION_DETAILS posts nothing and does not throw.
        new ScheduledNotificationReceiver().onReceive(app, alarm.putExtra(LocalNotificationManager.NOTIFICATION_DETAILS, "{title"));
        assertEquals(0, notifications().size());
        // A fire time of now, and the receiver posts it under its own id 9.
        new ScheduledNotificationReceiver().onReceive(app, alarm.putExtra(LocalNotificationManager.NOTIFICATION_DETAILS, json(9, 0)));
        assertTrue(notifications().getNotification(9) != null);
    }
}
