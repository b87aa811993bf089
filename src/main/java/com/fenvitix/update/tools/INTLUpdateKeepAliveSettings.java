package com.fenvitix.update.tools;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import com.fenvitix.foundation.INTLLog;
import com.fenvitix.update.lifecycle.INTLUpdateLifeCycleCallback;

/**
 * Settings for background update
 *
 */
public class INTLUpdateKeepAliveSettings {

    /**
     * This must match the service's own action constant, because both start and stop resolve the
     * service by this action.
     */
    public static final String FOREGROUND_SERVICE_ACTION = "com.fenvitix.update.action.INTL_UPDATE_FOREGROUND_SERVICE";

    //Background download enabled
    public static boolean intlBackgroundUpdateEnabled = false;
    public static String intlUpdateBackgroundNotificationContentTitle = null;

    //Application instance
    private static Application mApplicatioin;

    /**
     * Changes the content description of the foreground notification.
     * You can call this API before starting a update task.
     * If you don't call this API, SDK will show the default notification content title.
     */
    public static void setINTLUpdateBackgroundNotificationContentTitle( String title ){
        INTLLog.d("setINTLUpdateBackgroundNotificationContentTitle, title="+title);
        intlUpdateBackgroundNotificationContentTitle = title;
    }

    /**
     * Enables or disables background update. Please pass parameter true to enable this feature.
     * If the background update feature is enabled, a foreground service is started
     * when the application goes into background while an update is downloading.
     */
    public static void toggleBackgroundUpdate( boolean enable ){
        INTLLog.d("toggleBackgroundUpdate, enable="+enable);
        intlBackgroundUpdateEnabled = enable;
    }

    /**
     * This is true only if the manifest declares a service in this package for the action, so an
     * app without one starts nothing instead of throwing.
     */
    private static boolean serviceExist(Context context, Intent intent){
        if (context.getPackageManager().resolveService(intent, PackageManager.GET_META_DATA) != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Start a foreground service
     */
    public static void startINTLUpdateForegroundService(){

        // The call does nothing until setApplication has been called.
        if(mApplicatioin==null){
            return;
        }

        Context context = mApplicatioin.getApplicationContext();

        try {

            Intent intent = new Intent(FOREGROUND_SERVICE_ACTION);

            // Limiting the intent to this package keeps the implicit action from reaching another
            // app's service.
            intent.setPackage(context.getPackageName());

            if (serviceExist(context, intent)) {
                // From Android O, a background app must use startForegroundService, and the
                // service must then call startForeground shortly after.
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
                    context.startForegroundService(intent);
                }else{
                    context.startService(intent);
                }

            }

            // This is logged even when serviceExist was false and nothing was started.
            INTLLog.d("background update service started");
        } catch (Exception e) {
            e.printStackTrace();
            INTLLog.d("start background update service failed");
        }

    }


    /**
     * Safe to call with no service running; the stop request simply finds nothing.
     */
    public static void stopINTLUpdateForegroundService(){

        if(mApplicatioin==null){
            return;
        }

        Context context = mApplicatioin.getApplicationContext();

        try {
            Intent intent = new Intent(FOREGROUND_SERVICE_ACTION);

            intent.setPackage(context.getPackageName());

            if (serviceExist(context, intent)) {
                context.stopService(intent);
            }

            INTLLog.d("background update service stopped");
        } catch (Exception e) {
            e.printStackTrace();
            INTLLog.d("stopping background update service failed");
        }

    }

    /**
     * Sets the APP reference, and watches its activities so that the service follows the app into
     * the background and out of it.
     */
    public static void setApplication( Application application ){
        mApplicatioin = application;
        application.registerActivityLifecycleCallbacks(new INTLUpdateLifeCycleCallback());
    }
}
