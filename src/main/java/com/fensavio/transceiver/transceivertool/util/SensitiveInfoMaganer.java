package com.fensavio.transceiver.transceivertool.util;

import android.text.TextUtils;

import com.fensavio.transceiver.TransceiverManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The personal fields a task asks for by name, each behind its cloud switch and permission:
 * "location" gives the last known position, "baseStation" the operator, serving cell and signal.
 * Unknown names are ignored.
 */
public class SensitiveInfoMaganer {

    /**
     * Keys are trimmed, so " location" matches. A null array or null key throws. A repeated key
     * only rewrites the same entries.
     */
    public static Map<String, String> getGdprInfo(String[] keys) {
        Map<String, String> info = new HashMap<>();
        for (String key : keys) {
            switch (key.trim()) {
                case "location":
                    // With the location switch off, "location" is left out of the map rather than
                    // sent empty.
                    if (TransceiverManager.getInstance().getControlConfig().getLocationAvailable()) {
                        List<String> location = LocationUtil.getLocation(TransceiverManager.getInstance().getAppContext());
                        info.put("location", TextUtils.join(";", location));
                    }
                    break;
                case "baseStation":
                    // Entries are merged under the keys BaseStationManager chooses.
                    info.putAll(BaseStationManager.getInstance().getBaseStation());
                    break;
                default:
                    break;
            }
        }
        return info;
    }
}
