/*
 * Contract with one method per activity lifecycle or result event; implementers must supply all
 * ten, leaving the ones they don't need empty.
 */
package com.fenvitix.core.interfaces;

import android.content.Intent;
import android.os.Bundle;

/**
 * A monitor of the game activity's lifecycle, registered with the LifeCycleManager.
 */
public interface ILifeCycle {
    /**
     * LifeCycleManager.execOnCreate passes the starting intent's extras here, not a saved instance
     * state.
     */
    void onCreate(Bundle savedInstanceState);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onNewIntent(Intent intent);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onSaveInstanceState(Bundle outState);
}
