/*
 * Keeps a background update download alive while the foreground service runs. A single shared
 * instance shows an ongoing notification, makes the service a foreground service, subscribes to
 * download progress to refresh that notification, and holds a partial wake lock. startWorking must
 * run first, since it captures the Application that the notification and wake lock setup read, and
 * the notification it builds supplies the builder and manager that progress updates reuse.
 * stopWorking cancels the notification, detaches the observer, clears this state and releases the
 * lock, so the next start rebuilds everything.
 */
package com.fenvitix.update.tools;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.Resources;
import android.os.Build;
import android.os.PowerManager;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.fenvitix.api.update.INTLUpdate;
import com.fenvitix.api.update.INTLUpdateObserver;
import com.fenvitix.api.update.INTLUpdateOptionalRepoInitResult;
import com.fenvitix.api.update.INTLUpdateProgress;
import com.fenvitix.api.update.INTLUpdateResult;
import com.fenvitix.api.update.INTLUpdateStartRepoNewVersionInfo;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.update.R;

import java.util.Locale;

/**
 * Background update task executant
 *
 */
public class INTLUpdateKeepAliveWorker {

    /**
     * The foreground service and the notification share one id, so the notify calls and
     * startForeground refer to the same notification and progress updates replace it in place.
     */
    private static final int FOREGROUND_SERVICE_ID = 100;
    private static final int NOTIFICATION_ID = 100;
    /**
     * Binary size units used by getCorrectSizeString: a KB is 1024 bytes, an MB is 1024 KB and a
     * GB is 1024 MB.
     */
    private static final long GB = 1024*1024 * 1024;//define GB
    private static final long MB = 1024*1024;//define MB
    private static final long KB = 1024;//define KB

    private static final String CHANNEL_ID = "INTLUpdate Channel";
    private static final String CHANNEL_NAME = "INTL_UPDATE_CHANNEL";
    private static final String CHANNEL_DESC = "INTLUpdate Service";

    private PowerManager mPowerManager;
    private PowerManager.WakeLock mWakeLock;

    private NotificationManagerCompat mNotificationManager ;

    private Application mApplication = null;
    //Notification object
    private Notification mNotification = null;
    //Notification content
    private String contentTitle = null;

    private NotificationCompat.Builder builder;

    private INTLUpdateKeepAliveWorker(){
    }

    /**
     * Lazy holder idiom: the JVM creates the instance on first access to SingletonHolder, and
     * class initialization makes that happen once even across threads.
     */
    public static INTLUpdateKeepAliveWorker getInstance() {
        return SingletonHolder.instance;
    }

    private static final class SingletonHolder {
        private static final INTLUpdateKeepAliveWorker instance = new INTLUpdateKeepAliveWorker();
    }

    /**
     * Acquire wake lock
     */
    private void acquireWakeLock() {
        try {
            // The PowerManager and wake lock are fetched lazily and kept. mApplication must
            // already be set, otherwise the dereference throws and the catch below only prints the
            // stack trace.
            if (mPowerManager == null) {
                mPowerManager = (PowerManager) mApplication.getSystemService(Context.POWER_SERVICE);
            }
            if (mPowerManager != null && mWakeLock == null) {
                // The wake lock is tagged with the package name; repeated starts keep the lock
                // already held, so the one release in stopWorking frees it.
                mWakeLock = mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, mApplication.getPackageName());
            }
            // A partial wake lock keeps the CPU running while the screen may turn off; it is
            // acquired without a timeout, so it stays held until releaseWakeLock.
            if (mWakeLock != null && !mWakeLock.isHeld()) {
                mWakeLock.acquire();
            }
            INTLLog.d("wake lock acquired");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startWorking( Service service ){

        // Only the first start after stopWorking takes the service's Application; later starts
        // keep the one already stored.
        if(mApplication==null){
            mApplication = service.getApplication();
        }

        //Start foreground notification
        startForegroundNotification(service);

        //Set background download progress listener
        setUpdateObserver();

        //Acquire wake lock to keep CPU on
        acquireWakeLock();
    }

    private synchronized void startForegroundNotification(Service service){


        // Runs the setup only when no notification exists, so repeated start commands do not
        // rebuild it; stopWorking resets mNotification so that the next start builds it again.
        if( mNotification==null ){
            try {

                setupNotification();
                //Start notification
                mNotificationManager.notify(NOTIFICATION_ID,mNotification);

                // On Android 10 and later the service is promoted with the data sync foreground
                // type; older versions use the two-argument call.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    service.startForeground(
                            FOREGROUND_SERVICE_ID,
                            mNotification,
                            ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
                }else{
                    service.startForeground( FOREGROUND_SERVICE_ID, mNotification );
                }

                INTLLog.d("INTLUpdate foreground notification started");
            }catch (Exception e){
                INTLLog.d("INTLUpdate foreground notification start failed");
                e.printStackTrace();
            }

        }
    }

    /**
     * Initiate foreground notification
     */
    private void setupNotification(){

        try {

            final Context context = mApplication.getApplicationContext();

            if( mNotificationManager==null ){
                mNotificationManager =  NotificationManagerCompat.from(context);
            }

            if( mNotification==null ){

                //Create notification channel
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationManager mgr = context.getSystemService(NotificationManager.class);

                    // Looks up the channel first so that an existing one, including user changes
                    // to it, is reused rather than recreated; low importance keeps the
                    // notification silent.
                    NotificationChannel channel = mgr.getNotificationChannel(CHANNEL_ID);
                    if (null == channel) {
                        channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
                        channel.setDescription(CHANNEL_DESC);
                        channel.setShowBadge(false);
                        channel.enableLights(false);
                        mgr.createNotificationChannel(channel);
                    }
                }

                // A title set through the settings class takes precedence over the bundled string
                // resource; the choice is stored in contentTitle so progress updates reuse it.
                if(INTLUpdateKeepAliveSettings.intlUpdateBackgroundNotificationContentTitle!=null){
                    contentTitle = INTLUpdateKeepAliveSettings.intlUpdateBackgroundNotificationContentTitle;
                }else{
                    final Resources res = mApplication.getResources();
                    contentTitle = res.getString(R.string.intl_update_foreground_notification_content_title);
                }

                builder = new NotificationCompat.Builder(context.getApplicationContext(), CHANNEL_ID)
                        .setSmallIcon(getAppIcon(context))
                        .setContentTitle(contentTitle)
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                        .setAutoCancel(false)
                        .setWhen(System.currentTimeMillis());

                // Tapping the notification opens the app's launch activity; when the package has
                // no launcher entry, the notification gets no content intent.
                Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                if(launchIntent!=null){
                    //Jumps to the app"s main page when user clicks on notification
                    PendingIntent contentIntent = PendingIntent.getActivity(context, 0x110, launchIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    builder.setContentIntent(contentIntent);
                }
                mNotification = builder.build();
            }

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Uses the host app's own icon as the small icon, falling back to the bundled launcher
     * drawable when the icon id is 0 or the package lookup throws.
     */
    private int getAppIcon( Context context ){
        try{
            PackageManager pman = context.getPackageManager();
            ApplicationInfo appInfo = pman.getApplicationInfo(context.getPackageName(), 0);
            int res_id = appInfo.icon;
            if(res_id!=0){
                return res_id;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return R.drawable.ic_launcher_foreground;
    }

    private void setUpdateObserver(){

        // Each start installs a fresh observer, and only its progress callback acts; stopWorking
        // detaches it by passing null.
        INTLUpdate.setUpdateObserverForBackgroundDownload(new INTLUpdateObserver() {
            @Override
            public void OnUpdateStartRepoNewVersionInfoNotify(INTLUpdateStartRepoNewVersionInfo startInfo) { }

            @Override
            public void OnUpdateProgressNotify(INTLUpdateProgress progress) {
                try{
                    // Only progress for repo id 0 reaches the notification and other repositories
                    // are ignored; exceptions from the update are caught here.
                    if( progress!=null ){
                        //Pass update progress by default
                        if(progress.repo_id_ == 0){
                            setupProgress(progress);
                        }
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void OnUpdateResultNotify(INTLUpdateResult updateResult) { }

            @Override
            public void OnUpdateOptionalRepoInitResultNotify(INTLUpdateOptionalRepoInitResult result) {}
        });

    }

    private void setupProgress( INTLUpdateProgress progress ){

        // Progress that arrives before setupNotification has built the builder, or after
        // stopWorking has cleared it, is dropped.
        if(builder == null){
            return;
        }

        try{
            //Total file size
            long total_size = progress.total_size_;
            //Finished size
            long finished_size = progress.finished_size_;
            // A total of zero or less leaves the notification as it was.
            if(total_size<=0){
                return;
            }

            String finishedSize = getCorrectSizeString(finished_size);
            String totalSize = getCorrectSizeString(total_size);

            // For example, 1572864 finished of 3221225472 total bytes gives 1.5M/3.0G.
            String showString = finishedSize + "/" + totalSize;

            //Speed
            if(progress.speed_>0) {
                // speed_ is multiplied by KB before formatting, so it is treated as kilobytes per
                // second: a speed_ of 512 becomes 524288 bytes and shows as a tab followed by
                // 512.0K/s.
                showString += "\t" + getCorrectSizeString(progress.speed_ * KB) + "/s";
            }

            // When finished equals total, passing 0,0 to setProgress removes the progress bar and
            // the text is cleared, leaving only the title.
            if(total_size == finished_size) {
                //It highlights new version is downloaded
                builder.setProgress(0, 0, false)
                        .setContentText("")
                        .setContentTitle(contentTitle);
            }
            else{
                // step_progress_ is rounded to the nearest int and drawn against a maximum of 100,
                // so it is read as a percentage; 42.6 shows as 43.
                int currentStepProgress = (int)Math.round(progress.step_progress_);
                builder.setProgress(100, currentStepProgress, false)
                        .setContentText(showString)
                        .setContentTitle(contentTitle);
            }

            // The builder is rebuilt and reposted under the same id, which updates the existing
            // foreground notification instead of adding a new one.
            mNotification = builder.build();
            mNotificationManager.notify(NOTIFICATION_ID,mNotification);
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Picks the largest unit the value reaches and prints one decimal in the device locale, so the
     * separator may be a comma. For example, 1536 gives 1.5K, 1048576 gives 1.0M and 1023 gives
     * 1023B; values below 1024, including negative ones, print as whole bytes.
     */
    private String getCorrectSizeString( long bytesize ) {

        String result = "";

        if( bytesize >= GB ){
            double gSize = (double)bytesize/GB;
            result = String.format(Locale.getDefault(),"%1$.01f", gSize);
            result += "G";
        }else if( bytesize >= MB){
            double mSize = (double)bytesize/MB;
            result = String.format(Locale.getDefault(),"%1$.01f", mSize);
            result += "M";
        }else if( bytesize >= KB){
            double kSize = (double)bytesize/KB;
            result = String.format(Locale.getDefault(),"%1$.01f", kSize);
            result += "K";
        }else {
            result = String.valueOf(bytesize);
            result += "B";
        }

        return result;
    }

    /**
     * Called from the service's onDestroy. The cancel and the observer removal share one try
     * block, and the fields are cleared after it in every case, so a failure there still resets
     * state and releases the lock.
     */
    public void stopWorking(){
        try{
            if( mNotificationManager!=null ){
                mNotificationManager.cancel(NOTIFICATION_ID);
            }
            INTLUpdate.setUpdateObserverForBackgroundDownload(null);
        }catch (Exception e){
            e.printStackTrace();
        }
        mNotification = null;
        builder = null;
        // Clearing mApplication lets the next startWorking take the Application from the new
        // service.
        mApplication = null;
        contentTitle = null;
        //Release wake lock to allow CPU to sleep
        releaseWakeLock();
        INTLLog.d("INTLUpdateServiceWorker stopped");
    }

    /**
     * Release wake lock
     */
    private void releaseWakeLock() {

        // Release is attempted only when a lock object exists; the field is cleared even if
        // release throws, so a later start creates a new lock.
        if (mWakeLock != null) {
            try{
                mWakeLock.release();
                INTLLog.d("wake lock released");
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        mWakeLock = null;
    }
}
