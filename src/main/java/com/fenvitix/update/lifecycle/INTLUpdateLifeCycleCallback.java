/*
 * Counts started activities to tell when the app moves between foreground and background, and
 * drives the update foreground service from that. When the count rises from zero the service is
 * stopped. When it falls back to zero, the service is started only if background update is
 * switched on and the update module reports at least one downloading task.
 */
package com.fenvitix.update.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.update.INTLUpdate;
import com.fenvitix.update.tools.INTLUpdateKeepAliveSettings;

/**
 * Background update lifecycle listeners
 *
 */
public class INTLUpdateLifeCycleCallback implements Application.ActivityLifecycleCallbacks {

    //Foreground activity count
    private int currentForegroundActivityCount = 0;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        // A count of zero before this start means the app is coming back from the background, so
        // the keep-alive service is no longer needed.
        if(currentForegroundActivityCount == 0){
            INTLUpdateKeepAliveSettings.stopINTLUpdateForegroundService();
        }
        currentForegroundActivityCount++;
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

        currentForegroundActivityCount--;

        // Guards against a stop with no counted start, such as an activity already started before
        // this callback was registered, so the count never goes negative.
        if(currentForegroundActivityCount<0){
            currentForegroundActivityCount = 0;
        }

        if( currentForegroundActivityCount == 0 &&
                INTLUpdateKeepAliveSettings.intlBackgroundUpdateEnabled &&
                INTLUpdate.getDownloadingTaskCount()>0){
            Context context = getContext(activity);

            INTLUpdateKeepAliveSettings.startINTLUpdateForegroundService();

        }

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    /**
     * Prefers the SDK's current activity and falls back to the one passed in when that is null.
     */
    private Context getContext(Activity activity) {
        final Activity cur_activity = INTLSDK.getActivityCur();
        return cur_activity != null ? cur_activity : activity;
    }
}
