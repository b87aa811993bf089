/*
 * Forwards each ILifeCycle callback to a single static native method as a fixed event-name string,
 * so native code sees the callbacks in the order the host calls them. All arguments, such as
 * bundles, intents, request codes and permission results, are dropped, and only the name crosses.
 */
package com.fenvitix.core.lifecycle;

import android.content.Intent;
import android.os.Bundle;

import com.fenvitix.core.interfaces.ILifeCycle;

/**
 * Hands the activity's lifecycle to the native core, by event name.
 */
public class LifeCycleNative implements ILifeCycle {

    /**
     * Implemented in native code, so calling any callback before the library that provides it is
     * loaded throws UnsatisfiedLinkError.
     */
    private static native void onLifeCycleEvent(String event);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        onLifeCycleEvent("onCreate");
    }

    @Override
    public void onStart() {
        onLifeCycleEvent("onStart");
    }

    @Override
    public void onResume() {
        onLifeCycleEvent("onResume");
    }

    @Override
    public void onPause() {
        onLifeCycleEvent("onPause");
    }

    @Override
    public void onStop() {
        onLifeCycleEvent("onStop");
    }

    @Override
    public void onDestroy() {
        onLifeCycleEvent("onDestroy");
    }

    @Override
    public void onNewIntent(Intent intent) {
        onLifeCycleEvent("onNewIntent");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode, resultCode and data are not passed on, so native code cannot tell one
        // activity result from another.
        onLifeCycleEvent("onActivityResult");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        onLifeCycleEvent("onRequestPermissionsResult");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        onLifeCycleEvent("onSaveInstanceState");
    }
}
