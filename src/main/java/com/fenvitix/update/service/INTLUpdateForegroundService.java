/*
 * When started with its own action, this service hands itself to the keep-alive worker singleton,
 * which puts it in the foreground with an update notification. Destroying the service makes the
 * worker drop the notification, the progress observer and the wake lock.
 */
package com.fenvitix.update.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.fenvitix.foundation.INTLLog;
import com.fenvitix.update.tools.INTLUpdateKeepAliveWorker;

/**
 * INTL SDK"s background update service.
 * After starting this service, a foreground notification window will be show.
 *
 */
public class INTLUpdateForegroundService extends Service {

    /**
     * Must match the action string the settings class puts on the start Intent, or onStartCommand
     * ignores the request.
     */
    public static final String FOREGROUND_SERVICE_ACTION = "com.fenvitix.update.action.INTL_UPDATE_FOREGROUND_SERVICE";

    @Override
    public IBinder onBind(Intent intent) {
        // Not bindable; it is only started and stopped.
        return null;
    }


    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        INTLLog.d("INTLUpdateForegroundService.onStartCommand");
        if( intent!=null && FOREGROUND_SERVICE_ACTION.equals(intent.getAction()) ){
            //Starts a foreground service
            INTLUpdateKeepAliveWorker.getInstance().startWorking(this);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {

        INTLUpdateKeepAliveWorker.getInstance().stopWorking();
        INTLLog.d("INTLUpdateForegroundService stopped");
        super.onDestroy();
    }
}
