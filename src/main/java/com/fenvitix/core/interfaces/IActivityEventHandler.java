/*
 * Callback base for activity events: onActivityResult must be implemented, while the other three
 * hooks default to doing nothing.
 */
package com.fenvitix.core.interfaces;

import android.content.Intent;

public abstract class IActivityEventHandler {
    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public void onResume() {}

    public void onDestroy() {}

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {}
}
