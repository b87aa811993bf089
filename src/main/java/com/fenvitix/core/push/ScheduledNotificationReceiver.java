package com.fenvitix.core.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenvitix.api.push.INTLLocalNotification;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.foundation.Singleton;

/**
 * The alarm target of a scheduled local notification (before API 31): reports it while the app is
 * in the foreground, shows it otherwise.
 */
public class ScheduledNotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String details = intent.getStringExtra(LocalNotificationManager.NOTIFICATION_DETAILS);
        // Any Exception thrown by the notification or the manager is only logged, and this alarm's
        // notification is then dropped instead of crashing the receiver.
        try {
            INTLLocalNotification notification = new INTLLocalNotification(details);
            LocalNotificationManager manager = Singleton.getSingleton(LocalNotificationManager.class);
            // After the process was restarted by the alarm the manager has no context yet.
            manager.initialize(context);
            if (LocalNotificationManager.isAppInForeground(context)) {
                // In the foreground the notification is reported instead of shown. It is also
                // taken out of the manager's cache, because this alarm has fired.
                manager.removeNotificationFromCache(notification);
                manager.reportLocalNotificationForeground(notification);
            } else {
                manager.showNotification(notification);
            }
        } catch (Exception e) {
            INTLLog.w("ScheduledNotificationReceiver error:" + e.getMessage());
        }
    }
}
