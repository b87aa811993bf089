/*
 * Tracks battery level and charging state in static fields, fed by one shared receiver for
 * ACTION_BATTERY_CHANGED. startBatteryListener registers it once on the application context, and
 * each broadcast updates the fields that the getters return. stopBatteryListener unregisters it,
 * and the sIsRegister flag turns repeated start or stop calls into no-ops.
 */
package com.fenvitix.core.battery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.fenvitix.foundation.INTLLog;

public class BatteryStatusReceiver {
    private static boolean sIsRegister = false;
    /**
     * Both hold 0 until the first broadcast arrives; the level becomes -1 when a broadcast lacks
     * EXTRA_LEVEL.
     */
    private static int mBatteryLevel;
    private static int mBatteryState;

    private static BroadcastReceiver sReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            mBatteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            // A missing status extra falls back to BATTERY_STATUS_UNKNOWN and is therefore
            // reported as 0.
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
            // 1 = charging or full, 0 = otherwise
            if (status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL) {
                setBatteryListenerStatus(1);
            } else {
                setBatteryListenerStatus(0);
            }
            INTLLog.d("battery level = " + mBatteryLevel + ", battery status = " + mBatteryState);
        }

    };

    public static void startBatteryListener(Context context) {
        if (context == null) {
            INTLLog.d("startBatteryListener context is null");
            return;
        }
        if (sIsRegister) {
            INTLLog.d("startBatteryListener BroadcastReceiver registered");
            return;
        }
        try {
            // The application context is used so that a later stop call made with another
            // Activity's context removes this same registration; the flag is set only after
            // registerReceiver returns, so a failed attempt can be retried.
            context.getApplicationContext().registerReceiver(sReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            sIsRegister = true;
        } catch(Exception e) {
            INTLLog.e("BatteryListener startBatteryListener: " + e.getMessage());
        }
    }

    public static int getBatteryListenerLevel() {
        return mBatteryLevel;
    }

    public static int getBatteryListenerStatus() {
        return mBatteryState;
    }

    private static void setBatteryListenerStatus(int status) {
        BatteryStatusReceiver.mBatteryState = status;
    }

    public static void stopBatteryListener(Context context) {
        if (context == null) {
            INTLLog.d("unregisterReceiver context is null");
            return;
        }
        if (!sIsRegister) {
            INTLLog.d("BroadcastReceiver unregistered");
            return;
        }
        try {
            // If this throws, the flag stays true, so the next stop call tries to unregister
            // again.
            context.getApplicationContext().unregisterReceiver(sReceiver);
            sIsRegister = false;
        } catch (Exception e) {
            INTLLog.e("BatteryListener unregisterReceiver: " + e.getMessage());
        }
    }
}
