package com.fenvitix.core.device_info;

import android.app.Activity;

import com.fenvitix.core.battery.BatteryStatusReceiver;

/**
 * The device state the core reads: it starts the battery listener once the SDK has an activity.
 */
public class DeviceInfoHolder {
    /**
     * Created when the class loads, so GetInstance() never returns null.
     */
    private static final DeviceInfoHolder sInstance = new DeviceInfoHolder();

    public static DeviceInfoHolder GetInstance() {
        return sInstance;
    }

    /**
     * Needs a live activity, so call it only once the SDK has one.
     */
    public void Initialize(Activity activity) {
        BatteryStatusReceiver.startBatteryListener(activity);
    }
}
