// Stand-in for Tencent GCloud's app-lifecycle dispatcher (the GCloud SDK is not part of this
// project): observers are found by class name, a name that isn't there is skipped, and each
// lifecycle call goes to every observer.
package com.tencent.gcloud.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GCloudAppLifecycle {
    public static final GCloudAppLifecycle Instance = new GCloudAppLifecycle();

    /** What an observer named in addObserverByName implements. */
    public interface Observer {
        void onCreate(Activity activity, Bundle savedInstanceState);

        void onActivityResult(int requestCode, int resultCode, Intent data);

        void onNewIntent(Intent intent);

        void onStart();

        void onRestart();

        void onResume();

        void onPause();

        void onStop();

        void onDestroy();
    }

    private final List<Observer> observers = new CopyOnWriteArrayList<>();

    public void addObserverByName(String className) {
        try {
            Object observer = Class.forName(className).getDeclaredConstructor().newInstance();
            observers.add((Observer) observer);
            Log.i("GCloud", "lifecycle observer " + className);
        } catch (Exception | LinkageError e) {
            Log.w("GCloud", "no lifecycle observer " + className + ": " + e);
        }
    }

    public void onCreate(Activity activity, Bundle savedInstanceState) {
        for (Observer o : observers) o.onCreate(activity, savedInstanceState);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (Observer o : observers) o.onActivityResult(requestCode, resultCode, data);
    }

    public void onNewIntent(Intent intent) {
        for (Observer o : observers) o.onNewIntent(intent);
    }

    public void onStart() {
        for (Observer o : observers) o.onStart();
    }

    public void onRestart() {
        for (Observer o : observers) o.onRestart();
    }

    public void onResume() {
        for (Observer o : observers) o.onResume();
    }

    public void onPause() {
        for (Observer o : observers) o.onPause();
    }

    public void onStop() {
        for (Observer o : observers) o.onStop();
    }

    public void onDestroy() {
        for (Observer o : observers) o.onDestroy();
    }
}
