/*
 * Schedules, posts and clears local notifications, and reports due notifications to a native
 * callback instead of posting them when the app is in the foreground. Public entry points run work
 * directly on the main thread; from other threads they send it to a NotificationHandler, which
 * passes the notification as a JSON string and rebuilds it. The mScheduledNotifications cache is
 * shared by scheduling, delivery and clearing, and holds at most one pending entry per
 * notification ID. Future notifications use an exact AlarmManager broadcast up to API 30 and a
 * delayed main-looper Runnable on later releases. initialize must run before any other call.
 */
package com.fenvitix.core.push;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.core.app.AlarmManagerCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.api.push.INTLLocalNotification;
import com.fenvitix.api.push.INTLPushResult;
import com.fenvitix.api.push.INTLPushType;
import com.fenvitix.core.INTLMethodID;
import com.fenvitix.foundation.EmptyUtils;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.foundation.NDKHelper;
import com.fenvitix.foundation.Singleton;
import com.fenvitix.tools.IT;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class LocalNotificationManager {
    static final String NOTIFICATION_DETAILS = "com.fenvitix.core.push.notificationDetails";
    public static final String FORM_INTL_PUSH = "form_intl_push";
    public static final String NOTIFICATION_BACKGROUND_TYPE = "notification_background_type";
    public static final String NOTIFICATION_CONTENT = "notification_content";
    private static final String MESSAGE_KEY_NOTIFICATION = "com.fenvitix.core.push.MessageKeyNotification";

    private static final int MESSAGE_ADD_NOTIFICATION = 0x1;
    private static final int MESSAGE_CLEAR_NOTIFICATION = 0x2;
    private static final String CHANNEL_ID = "com.fenvitix.core.push.defaultChannelID";
    private static final String CHANNEL_GROUP = "com.fenvitix.core.push.ChannelGroup";

    private static AlarmManager getAlarmManager(Context context) {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    private static NotificationManagerCompat getNotificationManager(Context context) {
        return NotificationManagerCompat.from(context);
    }

    /**
     * Looks for a running process whose name equals the package name and whose importance is
     * IMPORTANCE_FOREGROUND. A null process list, or no such process, gives false.
     */
    public static boolean isAppInForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> runningAppProcesses = am.getRunningAppProcesses();
        if (runningAppProcesses != null) {
            String appProcessName = context.getPackageName();
            for (RunningAppProcessInfo appProcess : runningAppProcesses) {
                if (appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && appProcess.processName.equals(appProcessName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Holds the application context, so the manager never keeps an Activity alive.
     */
    private Context mContext = null;
    /**
     * Static flag, so initialize takes effect once per process. Every public entry point checks it
     * first.
     */
    private static boolean mIsInitial = false;
    /**
     * Notifications that are scheduled but not yet shown; the clear path walks this list to cancel
     * alarms by request code.
     */
    private final List<INTLLocalNotification> mScheduledNotifications = new ArrayList<>();
    /**
     * Bound to the main looper. Each delayed Runnable is posted with its notification object as
     * the token so it can be removed one by one.
     */
    private Handler mScheduleHandler;
    private NotificationHandler mNotificationHandler;
    public static final int ACTION_TYPE_INAPP_ACTIVITY = 1;
    public static final int ACTION_TYPE_BROWSER = 2;
    public static final int ACTION_TYPE_INTENT = 3;
    public static final int ACTION_TYPE_APP_PACKAGE = 4;

    /**
     * Repeated calls return at once. NotificationHandler calls Handler's no-argument constructor,
     * which binds it to the calling thread's Looper, so the first call must come from a thread
     * that has one.
     */
    public void initialize(Context context) {
        if (mIsInitial) {
            return;
        }

        mContext = context.getApplicationContext();
        mNotificationHandler = new NotificationHandler(this);
        mScheduleHandler = new Handler(Looper.getMainLooper());
        mIsInitial = true;
    }

    public boolean isInitial() {
        return mIsInitial;
    }

    public void addLocalNotification(INTLBaseParams baseParams, INTLLocalNotification notification) {
        INTLLog.i("[" + baseParams.seq_id_ + "] entry");
        if (!isInitial()) {
            INTLLog.w("addLocalNotification with LocalNotificationManager isn't inited");
            return;
        }

        if (notification == null) {
            INTLLog.w("addLocalNotification notification == null");
            return;
        }

        // Off the main thread, the notification travels as its JSON form in a Bundle. The handler
        // then works on a copy rebuilt from that JSON, not on the caller's object.
        if (isMainThread()) {
            internalAddLocalNotification(notification);
        } else {
            try {
                Message message = Message.obtain(mNotificationHandler, MESSAGE_ADD_NOTIFICATION);
                Bundle bundle = new Bundle();
                bundle.putString(MESSAGE_KEY_NOTIFICATION, notification.toJSONString());
                message.setData(bundle);
                mNotificationHandler.sendMessage(message);
            } catch (Exception e) {
                INTLLog.w("addLocalNotification error:" + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Like add, this runs directly on the main thread and otherwise queues
     * MESSAGE_CLEAR_NOTIFICATION.
     */
    public void clearLocalNotifications(INTLBaseParams baseParams) {
        INTLLog.i("[" + baseParams.seq_id_ + "] entry");
        if (!isInitial()) {
            INTLLog.w("cancelAllNotifications with LocalNotificationManager isn't inited");
            return;
        }

        if (isMainThread()) {
            internalClearLocalNotifications();
        } else {
            mNotificationHandler.sendEmptyMessage(MESSAGE_CLEAR_NOTIFICATION);
        }
    }

    private boolean isMainThread() {
        return (Looper.myLooper() == Looper.getMainLooper());
    }

    private void internalAddLocalNotification(INTLLocalNotification notification) {
        INTLLog.i("notification :" + notification.toString());
        // Re-adding an ID first drops its old cache entry, so the list holds at most one entry per
        // ID. The old alarm or PendingIntent is replaced by FLAG_UPDATE_CURRENT on the same
        // request code, and a posted handler Runnable is removed with the old entry.
        removeNotificationFromCache(notification);
        scheduleNotification(notification);

    }

    private void internalClearLocalNotifications() {
        INTLLog.i("internalClearLocalNotifications ");
        // Already-posted notifications are removed even when nothing is scheduled.
        getNotificationManager(mContext).cancelAll();

        if (mScheduledNotifications.isEmpty())
            return;

        // Must match the branch taken in scheduleNotification: above API 30, pending work is
        // handler Runnables; otherwise it is alarms. removeCallbacksAndMessages(null) drops every
        // callback and message on the main-looper handler.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            mScheduleHandler.removeCallbacksAndMessages(null);
        } else {
            // PendingIntent matching uses the request code and Intent.filterEquals and ignores
            // extras. An intent without the details extra therefore finds the alarm set with that
            // extra under the same notification ID.
            Intent intent = new Intent(mContext, ScheduledNotificationReceiver.class);
            for (INTLLocalNotification notification : mScheduledNotifications) {
                PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, notification.notificationID_, intent,
                        getPendingIntentFlag(PendingIntent.FLAG_UPDATE_CURRENT));
                getAlarmManager(mContext).cancel(pendingIntent);
            }
        }
        mScheduledNotifications.clear();
    }

    private void addNotificationToCache(INTLLocalNotification notification) {
        mScheduledNotifications.add(notification);
    }

    /**
     * Matches by notificationID_ and removes only the first match, which is enough because adding
     * always removes an existing ID first. The Runnable is removed by token identity, and the
     * token is the cached object itself.
     */
    void removeNotificationFromCache(INTLLocalNotification notification) {
        Iterator<INTLLocalNotification> iterator = mScheduledNotifications.iterator();
        while (iterator.hasNext()) {
            INTLLocalNotification scheduled = iterator.next();
            if (scheduled.notificationID_ == notification.notificationID_) {
                mScheduleHandler.removeCallbacksAndMessages(scheduled);
                iterator.remove();
                break;
            }
        }
    }

    void showNotification(INTLLocalNotification notification) {
        INTLLog.i("notificationDetails :" + notification.toString());
        // Drops the cache entry for alarm-driven deliveries as well; the Runnable path removes it
        // again harmlessly.
        removeNotificationFromCache(notification);
        if (notification.notificationID_ == 0) {
            // An ID of 0 gets a random value in 1..Integer.MAX_VALUE so that posted notifications
            // don't replace each other; it is set before the tap intent is built from the ID.
            notification.notificationID_ = new Random().nextInt(Integer.MAX_VALUE) + 1;
        }

        // A null intent, such as an unknown activity class or an unparsable intent URI, means
        // nothing is posted and no channel is created.
        Intent intent = getNotificationIntent(mContext, notification);
        if (intent == null) {
            INTLLog.w("createNotification intent is null");
            return;
        }

        // Runs before build and notify, so on API 26+ the channel named by CHANNEL_ID exists when
        // the notification is posted to it.
        createNotificationChannel(notification);

        Notification notif = createNotification(notification, intent);
        INTLLog.d("notification :" + notif.toString());

        final NotificationManagerCompat notificationManager = getNotificationManager(mContext);
        // Posting with the same ID replaces a shown notification that has that ID.
        notificationManager.notify(notification.notificationID_, notif);
    }

    private void scheduleNotification(INTLLocalNotification notification) {
        try {
            INTLLog.i("notification :" + notification.toString());
            // fireTime_ is in seconds. For example, 1700000000 becomes 1700000000000 ms and is
            // compared with System.currentTimeMillis().
            long fireTime = notification.fireTime_ * 1000L;
            long currentTime = System.currentTimeMillis();

            // A fire time that is due or past is handled at once and never cached. In the
            // foreground it is reported through the callback; otherwise it is posted to the status
            // bar.
            if (fireTime <= currentTime) {
                if (isAppInForeground(mContext)) {
                    reportLocalNotificationForeground(notification);
                } else {
                    showNotification(notification);
                }
            } else {
                INTLLog.d("currentTimeMillis :" + System.currentTimeMillis() + " fireTime:" + fireTime);
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                    // The notification object is the token, which lets removeNotificationFromCache
                    // cancel this Runnable on its own.
                    mScheduleHandler.postDelayed(new ScheduledNotificationRunnable(mContext, notification), notification, fireTime - currentTime);
                } else {
                    String notificationDetails = notification.toJSONString();
                    Intent notificationIntent = new Intent(mContext, ScheduledNotificationReceiver.class);
                    // The full notification rides in the broadcast as JSON, since the receiver
                    // must rebuild it when the alarm fires.
                    notificationIntent.putExtra(NOTIFICATION_DETAILS, notificationDetails);

                    PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, notification.notificationID_, notificationIntent,
                            getPendingIntentFlag(PendingIntent.FLAG_UPDATE_CURRENT));

                    // Exact and allowed while idle, with RTC_WAKEUP so that fireTime is wall-clock
                    // milliseconds and the device wakes.
                    AlarmManagerCompat.setExactAndAllowWhileIdle(getAlarmManager(mContext), AlarmManager.RTC_WAKEUP, fireTime, pendingIntent);
                }
                // Cached only after scheduling succeeds. An exception above skips this line and is
                // only logged.
                addNotificationToCache(notification);
            }
        } catch (Exception e) {
            INTLLog.w("scheduleNotification exception:" + e.getMessage());
            e.printStackTrace();
        }
    }

    public void reportLocalNotificationForeground(INTLLocalNotification notification) {
        try {
            // When NDKHelper.checkSOLoaded() returns false, the event is only logged and never
            // delivered.
            if (NDKHelper.checkSOLoaded()) {
                INTLPushResult result = new INTLPushResult(0);
                result.method_id_ = INTLMethodID.INTL_METHOD_ID_PUSH_NOTIFICATION_CALLBACK;
                // Hand-built JSON. notificationID is written as a quoted string, actionType as a
                // bare number, and the text fields go through JSONObject.quote. String.valueOf
                // turns a null field into the text "null".
                result.notification_ = "{" +
                        "\"notificationID\":" + "\"" + notification.notificationID_ + "\"," +
                        "\"title\":" + JSONObject.quote(String.valueOf(notification.title_)) + "," +
                        " \"body\":" + JSONObject.quote(String.valueOf(notification.content_)) + "," +
                        " \"actionType\":" + notification.actionType_ + "," +
                        " \"actionParameter\":" + JSONObject.quote(String.valueOf(notification.actionParameter_)) +
                        "}";
                result.type_ = INTLPushType.LOCAL_NOTIFICATION_FOREGROUND.getValue();
                INTLLog.i(" local notification foreground success " + result);
                IT.onPluginRetCallback(402, result, "");
            } else {
                INTLLog.i(" local notification foreground success, but INTLSDK is not loaded ");
            }
        } catch (Exception e) {
            INTLLog.w("reportLocalNotificationForeground error:" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * On API 23+, FLAG_IMMUTABLE is added to the given flag. For example, FLAG_UPDATE_CURRENT
     * becomes FLAG_UPDATE_CURRENT | FLAG_IMMUTABLE; below API 23 the flag is returned unchanged.
     */
    private int getPendingIntentFlag(int PendingIntentFlag) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return PendingIntentFlag | PendingIntent.FLAG_IMMUTABLE;
        } else {
            return PendingIntentFlag;
        }
    }

    private Notification createNotification(INTLLocalNotification notification,
                                            Intent intent) {

        // The request code is the notification ID. Each ID therefore keeps its own tap intent, and
        // FLAG_UPDATE_CURRENT refreshes the extras when an ID is reused.
        PendingIntent contentIntent = PendingIntent.getActivity(mContext, notification.notificationID_, intent,
                getPendingIntentFlag(PendingIntent.FLAG_UPDATE_CURRENT));

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(mContext, CHANNEL_ID)
                .setContentTitle(notification.title_)
                .setContentText(notification.content_)
                .setTicker(notification.tickerText_)
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .setShowWhen(true)
                .setWhen(notification.fireTime_ * 1000L);

        setLights(notification, notificationBuilder);
        setSmallIcon(mContext, notification.smallIcon_, notificationBuilder);
        setSound(notification, notificationBuilder);
        setVibrationPattern(notification, notificationBuilder);
        return notificationBuilder.build();
    }

    /**
     * Returns null when the package has no launcher activity or is not installed.
     */
    private Intent getLaunchIntent(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);

        if (intent != null) {
            // Makes the intent look like a launcher tap.
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
        }

        return intent;
    }

    private Intent getActivityIntent(Context context, String activityName) {
        Intent intent = null;
        try {
            // An empty name opens this app's launcher activity. Otherwise the name is loaded as a
            // class, and a failed lookup is logged and yields null.
            intent = EmptyUtils.isEmpty(activityName) ? getLaunchIntent(context, context.getPackageName())
                    : new Intent(context, Class.forName(activityName));
        } catch (Exception e) {
            INTLLog.w("getActivityIntent error: " + e.getMessage());
            e.printStackTrace();
        }
        return intent;
    }

    private Intent getBrowserIntent(String url) {
        // The parameter is not checked, so any parseable string becomes an ACTION_VIEW intent.
        Uri uri = Uri.parse(url);
        return new Intent(Intent.ACTION_VIEW, uri);
    }

    private Intent getIntent(String intentUri) {
        Intent intent = null;
        try {
            // URI_INTENT_SCHEME parses the "intent:" URI form. A syntax error is caught and yields
            // null.
            intent = Intent.parseUri(intentUri, Intent.URI_INTENT_SCHEME);
        } catch (Exception e) {
            INTLLog.w("getIntent error: " + e.getMessage());
            e.printStackTrace();
        }
        return intent;
    }

    private Intent getNotificationIntent(Context context, INTLLocalNotification notification) {
        Intent notificationIntent;
        // Any actionType outside 1..4 opens this app's own launcher activity.
        switch (notification.actionType_) {
            case ACTION_TYPE_INAPP_ACTIVITY:
                notificationIntent = getActivityIntent(context, notification.actionParameter_);
                break;
            case ACTION_TYPE_BROWSER:
                notificationIntent = getBrowserIntent(notification.actionParameter_);
                break;
            case ACTION_TYPE_INTENT:
                notificationIntent = getIntent(notification.actionParameter_);
                break;
            case ACTION_TYPE_APP_PACKAGE:
                notificationIntent = getLaunchIntent(context, notification.actionParameter_);
                break;
            default:
                notificationIntent = getLaunchIntent(context, context.getPackageName());
                break;
        }

        if (notificationIntent == null) {
            return null;
        }

        // Hand-built JSON; the text fields are escaped with JSONObject.quote.
        notificationIntent.putExtra(NOTIFICATION_CONTENT, "{" +
                "\"notificationID\":" + "\"" + notification.notificationID_ + "\"," +
                "\"title\":" + JSONObject.quote(String.valueOf(notification.title_)) + "," +
                " \"body\":" + JSONObject.quote(String.valueOf(notification.content_)) + "," +
                " \"actionType\":" + notification.actionType_ + "," +
                " \"actionParameter\":" + JSONObject.quote(String.valueOf(notification.actionParameter_)) +
                "}");
        // These extras let the opened activity recognise a tap on a local notification and read
        // its content.
        notificationIntent.putExtra(NOTIFICATION_BACKGROUND_TYPE, INTLPushType.LOCAL_NOTIFICATION_ClICK.getValue());
        notificationIntent.putExtra(FORM_INTL_PUSH, true);
        return notificationIntent;
    }

    private static int getDrawableResourceId(Context context, String resourceName) {
        // getIdentifier returns 0 when no drawable has that name, which sends setSmallIcon to its
        // fallback.
        return context.getResources().getIdentifier(resourceName, "drawable", context.getPackageName());
    }

    private static void setSmallIcon(Context context, String icon, NotificationCompat.Builder builder) {
        // An empty name skips the lookup and uses the application icon. An unknown name does the
        // same, since its id is 0.
        int resourceId = EmptyUtils.isEmpty(icon) ? 0 : getDrawableResourceId(context, icon);

        if (resourceId != 0) {
            builder.setSmallIcon(resourceId);
        } else {
            try {
                int appIconResId = context.getApplicationContext().getPackageManager()
                        .getApplicationInfo(context.getPackageName(), 0).icon;
                builder.setSmallIcon(appIconResId);
            } catch (PackageManager.NameNotFoundException e) {
                INTLLog.w("setSmallIcon error:" + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * An empty name selects the default notification sound. Anything else is parsed as a URI as
     * given.
     */
    private static Uri retrieveSoundResourceUri(String soundFileName) {
        if (EmptyUtils.isEmpty(soundFileName)) {
            return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        }
        return Uri.parse(soundFileName);
    }

    private static void setSound(INTLLocalNotification notification, NotificationCompat.Builder notificationBuilder) {
        // Only the value 1 turns sound on; any other value clears it.
        if (notification.soundEnabled_ == 1) {
            Uri soundUri = retrieveSoundResourceUri(notification.ringUri_);
            INTLLog.d("setSound " + soundUri);
            notificationBuilder.setSound(soundUri);
        } else {
            INTLLog.d("setSound(null)");
            notificationBuilder.setSound(null);
        }
    }

    private static void setVibrationPattern(INTLLocalNotification notification, NotificationCompat.Builder notificationBuilder) {
        // Only the value 1 enables vibration; any other value sets a zero pattern.
        if (notification.vibrate_ == 1) {
            INTLLog.d("vibrate = 1");
            notificationBuilder.setVibrate(new long[]{2L});
        } else {
            INTLLog.d("vibrate = 0");
            notificationBuilder.setVibrate(new long[]{0L});
        }
    }

    private static void setLights(INTLLocalNotification notification, NotificationCompat.Builder notificationBuilder) {
        // Values other than 1 leave the builder's light settings untouched.
        if (notification.lights_ == 1) {
            INTLLog.d("lights = 1");
            notificationBuilder.setLights(0xff00eeff, 500, 200);
        }
    }

    private NotificationChannel mNotificationChannel;

    /**
     * On API 26+ the channel is created once per manager instance. The first shown notification's
     * title, content, lights and vibrate values become the channel's name, description and
     * settings, and later notifications do not change them.
     */
    private void createNotificationChannel(INTLLocalNotification notification) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (mNotificationChannel == null) {
                NotificationChannelGroup mNotificationChannelGroup =
                        new NotificationChannelGroup(CHANNEL_GROUP, notification.title_);

                mNotificationChannel = new NotificationChannel(CHANNEL_ID,
                        notification.title_, NotificationManager.IMPORTANCE_HIGH);
                mNotificationChannel.enableLights(notification.lights_ == 1 ? true : false);
                mNotificationChannel.setDescription(notification.content_);
                mNotificationChannel.setShowBadge(true);
                mNotificationChannel.enableVibration(notification.vibrate_ == 1 ? true : false);

                mNotificationChannel.setGroup(CHANNEL_GROUP);
                NotificationManager notificationManager = mContext.getSystemService(NotificationManager.class);
                notificationManager.createNotificationChannelGroup(mNotificationChannelGroup);
                notificationManager.createNotificationChannel(mNotificationChannel);
            }
        }
    }

    /**
     * Posted on the main looper on API 31+ and run when the delay ends. It re-checks the
     * foreground state at that moment, so the result may differ from the one at scheduling time.
     */
    static class ScheduledNotificationRunnable implements Runnable {
        private Context mAppContext;
        private INTLLocalNotification mNotification;

        private ScheduledNotificationRunnable(Context context, INTLLocalNotification notification) {
            mAppContext = context.getApplicationContext();
            mNotification = notification;
        }

        @Override
        public void run() {
            // Uses the manager obtained from Singleton, not one captured at construction.
            LocalNotificationManager localNotificationManager = Singleton.getSingleton(LocalNotificationManager.class);
            if (LocalNotificationManager.isAppInForeground(mAppContext)) {
                INTLLog.i("App is running in foreground");
                // The foreground path must drop the cache entry itself, because showNotification,
                // which also does this, is not called.
                localNotificationManager.removeNotificationFromCache(mNotification);
                localNotificationManager.reportLocalNotificationForeground(mNotification);
            } else {
                INTLLog.i("App is not running");
                localNotificationManager.showNotification(mNotification);
            }
        }
    }


    /**
     * Runs add and clear requests from other threads on the Looper that called initialize. The add
     * and clear paths are the only writers of the cache outside the main-thread calls.
     */
    static class NotificationHandler extends Handler {
        LocalNotificationManager mManager;

        private NotificationHandler(LocalNotificationManager manager) {
            mManager = manager;
        }

        @Override
        public void handleMessage(Message msg) {
            INTLLog.i("NotificationHandler handle Message " + msg.toString());
            switch (msg.what) {
                case MESSAGE_ADD_NOTIFICATION:
                    Bundle bundle = msg.getData();
                    if (bundle == null) {
                        INTLLog.w("NotificationHandler handle add notification Message with null bundle");
                        // An add message without data is dropped.
                        return;
                    }

                    handleAddNotification(bundle);
                    break;
                case MESSAGE_CLEAR_NOTIFICATION:
                    INTLLog.i("NotificationHandler handle Message MESSAGE_CLEAR_NOTIFICATION");
                    mManager.internalClearLocalNotifications();
                    break;
                default:
                    break;
            }
        }

        private void handleAddNotification(Bundle bundle) {
            INTLLog.i("handleAddNotification bundle " + bundle.toString());
            try {
                String notificationDetailJSon = bundle.getString(MESSAGE_KEY_NOTIFICATION);
                // A parse failure, or any error while scheduling, is caught below, and the request
                // is lost after logging.
                INTLLocalNotification notification = new INTLLocalNotification(notificationDetailJSon);
                mManager.internalAddLocalNotification(notification);
            } catch (Exception e) {
                INTLLog.w("handleAddNotification error:" + e.getMessage());
                e.printStackTrace();
            }
        }
    }
}
