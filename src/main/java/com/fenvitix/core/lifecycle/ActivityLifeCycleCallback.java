/*
 * Forwards activity lifecycle events to the observers in LifeCycleManager.mLifeCycleObservers, but
 * only for activities that are instances of the class of INTLSDK.getActivity(); events from any
 * other activity are dropped. It also counts living activities across the whole app, and when a
 * destroy brings that count to zero it stops the battery listener.
 */
package com.fenvitix.core.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.fenvitix.api.INTLSDK;
import com.fenvitix.core.battery.BatteryStatusReceiver;
import com.fenvitix.core.interfaces.ILifeCycle;

public class ActivityLifeCycleCallback implements Application.ActivityLifecycleCallbacks {
    /**
     * Counts every activity in the app, including ones filtered out below, to detect when the last
     * one is destroyed. It starts at 1: the SDK activity was created before these callbacks were
     * registered.
     */
    private int currentSurvivalActivityCount = 1;

    ActivityLifeCycleCallback() {
    }

    /**
     * Returns true, meaning skip dispatch, when no SDK activity is set or the activity is not an
     * instance of its class; isInstance also lets subclasses of that class through.
     */
    private boolean isInterceptDispatch(Activity activity) {
        return INTLSDK.getActivity() == null || !INTLSDK.getActivity().getClass().isInstance(activity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Counted before the filter so every created activity, dispatched or not, adds one.
        currentSurvivalActivityCount++;
        if (isInterceptDispatch(activity)) {
            return;
        }
        Bundle bundle = null;
        Intent intent = activity.getIntent();
        if (intent != null) {
            bundle = intent.getExtras();
        }
        // Intent extras are merged into the saved state, overwriting keys of the same name; with a
        // null saved state the extras bundle itself is passed on, so observers see the extras on a
        // first launch too.
        if (bundle != null) {
            if (savedInstanceState != null) {
                savedInstanceState.putAll(bundle);
            } else {
                savedInstanceState = bundle;
            }
        }
        for (ILifeCycle obs : LifeCycleManager.mLifeCycleObservers) {
            obs.onCreate(savedInstanceState);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (isInterceptDispatch(activity)) {
            return;
        }
        for (ILifeCycle obs : LifeCycleManager.mLifeCycleObservers) {
            obs.onStart();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (isInterceptDispatch(activity)) {
            return;
        }
        for (ILifeCycle obs : LifeCycleManager.mLifeCycleObservers) {
            obs.onResume();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (isInterceptDispatch(activity)) {
            return;
        }
        for (ILifeCycle obs : LifeCycleManager.mLifeCycleObservers) {
            obs.onPause();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (isInterceptDispatch(activity)) {
            return;
        }
        for (ILifeCycle obs : LifeCycleManager.mLifeCycleObservers) {
            obs.onStop();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        if (isInterceptDispatch(activity)) {
            return;
        }
        for (ILifeCycle obs : LifeCycleManager.mLifeCycleObservers) {
            obs.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Decremented before the filter for the same reason; e.g. the SDK activity (1) plus one
        // other activity gives 2, and once both are destroyed it reaches 0.
        if(--currentSurvivalActivityCount == 0) {
            BatteryStatusReceiver.stopBatteryListener(activity);
        }

        if (isInterceptDispatch(activity)) {
            return;
        }
        for (ILifeCycle obs : LifeCycleManager.mLifeCycleObservers) {
            obs.onDestroy();
        }
    }
}
