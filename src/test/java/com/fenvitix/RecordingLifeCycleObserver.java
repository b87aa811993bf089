/*
 * Turns each ILifeCycle callback into one string appended to a shared static list, so a test can
 * compare the whole sequence of calls in one assertion. Callbacks with arguments keep only the
 * parts a test checks: the intent's data URI, the request and result codes, or the permission
 * request code.
 */
package com.fenvitix;

import android.content.Intent;
import android.os.Bundle;

import com.fenvitix.core.interfaces.ILifeCycle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A channel lifecycle observer for tests: named "Recording" in the LIFECYCLE setting, the SDK
 * finds it like the channel observers and it records each event it gets.
 */
public class RecordingLifeCycleObserver implements ILifeCycle {
    /**
     * Static, since the SDK makes the instance itself; copy-on-write lets a test iterate while
     * callbacks append. Nothing here clears it, so entries build up across the process.
     */
    public static final List<String> events = new CopyOnWriteArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        events.add("onCreate");
    }

    @Override
    public void onStart() {
        events.add("onStart");
    }

    @Override
    public void onResume() {
        events.add("onResume");
    }

    @Override
    public void onPause() {
        events.add("onPause");
    }

    @Override
    public void onStop() {
        events.add("onStop");
    }

    @Override
    public void onDestroy() {
        events.add("onDestroy");
    }

    @Override
    public void onNewIntent(Intent intent) {
        // A null getData() is recorded as "onNewIntent null".
        events.add("onNewIntent " + intent.getData());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        events.add("onActivityResult " + requestCode + " " + resultCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        events.add("onRequestPermissionsResult " + requestCode);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        events.add("onSaveInstanceState");
    }
}
