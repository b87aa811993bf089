package com.fenvitix.core.lifecycle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenvitix.core.interfaces.ILifeCycle;
import com.fenvitix.foundation.INTLLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the lifecycle monitors and hands each activity event on to all of them, in the order they
 * were added.
 */
public class LifeCycleManager {
    /**
     * Static, so all instances share one list. Copy-on-write lets dispatch loop over a snapshot: a
     * monitor added during an event gets only the later ones.
     */
    static final List<ILifeCycle> mLifeCycleObservers = new CopyOnWriteArrayList<>();

    LifeCycleManager() {
    }

    public void addActivityLifeMonitor(ILifeCycle lifeCycle) {
        // Null and already-added monitors (by equals) are skipped, so each monitor gets each event
        // once.
        if (lifeCycle != null && !mLifeCycleObservers.contains(lifeCycle)) {
            INTLLog.i("add lifecycle monitor " + lifeCycle.getClass().getName());
            mLifeCycleObservers.add(lifeCycle);
        }
    }

    /**
     * Registers the framework callbacks that bring the activity's later lifecycle events.
     */
    public void initialize(Activity activity) {
        // Each call registers another callback object, so call it once per application.
        activity.getApplication().registerActivityLifecycleCallbacks(new ActivityLifeCycleCallback());
    }

    /**
     * The host activity is already created when the SDK starts, so its creation is handed on here,
     * with the extras of the intent that started it.
     */
    public void execOnCreate(Intent intent) {
        // Monitors get null when there is no intent or it has no extras.
        Bundle extras = intent == null ? null : intent.getExtras();
        // A monitor that throws stops the event from reaching the monitors after it.
        for (ILifeCycle obs : mLifeCycleObservers) {
            obs.onCreate(extras);
        }
    }

    public void execOnActivityResult(int requestCode, int resultCode, Intent data) {
        for (ILifeCycle obs : mLifeCycleObservers) {
            obs.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void execOnNewIntent(Intent intent) {
        for (ILifeCycle obs : mLifeCycleObservers) {
            obs.onNewIntent(intent);
        }
    }

    public void execOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (ILifeCycle obs : mLifeCycleObservers) {
            obs.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
