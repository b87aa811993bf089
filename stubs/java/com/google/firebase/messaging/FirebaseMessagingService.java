// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService: delivers what a run hands the
// app's service through an intent. The action com.google.firebase.messaging.NEW_TOKEN hands the
// "token" extra to onNewToken; any other intent is a message (see RemoteMessage), given to
// onMessageReceived while the app is in the foreground. A message with a notification part that
// comes while the app is not in the foreground is shown as a notification instead, whose tap
// opens the app's launcher activity with the message's extras.
package com.google.firebase.messaging;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.List;

public class FirebaseMessagingService extends Service {
    public static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";
    private static final String CHANNEL_ID = "fcm_fallback_notification_channel";

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    public void handleIntent(Intent intent) {
        if (ACTION_NEW_TOKEN.equals(intent.getAction())) {
            onNewToken(intent.getStringExtra("token"));
            return;
        }
        RemoteMessage message = new RemoteMessage(intent.getExtras());
        if (message.getNotification() != null && !inForeground()) {
            showNotification(message, intent);
        } else {
            onMessageReceived(message);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            handleIntent(intent);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private boolean inForeground() {
        List<ActivityManager.RunningAppProcessInfo> processes =
                ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && process.processName.equals(getPackageName())) {
                    return true;
                }
            }
        }
        return false;
    }

    private void showNotification(RemoteMessage message, Intent intent) {
        Intent open = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (open == null) {
            return;
        }
        open.putExtras(intent);
        int id = (int) message.getSentTime();
        PendingIntent tap = PendingIntent.getActivity(this, id, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationManager manager = getSystemService(NotificationManager.class);
        // Always the fallback channel; FCM first uses the message's channel id or the manifest's
        // default one.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Miscellaneous",
                NotificationManager.IMPORTANCE_DEFAULT));
        // Always the app icon; FCM prefers the message's or the manifest's default icon.
        manager.notify(id, new Notification.Builder(this, CHANNEL_ID)
                .setContentTitle(message.getNotification().getTitle())
                .setContentText(message.getNotification().getBody())
                .setSmallIcon(getApplicationInfo().icon)
                .setContentIntent(tap)
                .setAutoCancel(true)
                .build());
    }
}
