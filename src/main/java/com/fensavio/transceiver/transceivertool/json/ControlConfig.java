package com.fensavio.transceiver.transceivertool.json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The cloud-control switches, answered by cloudctrl/cloud_ctrl or read from the cached
 * TGPA/.tgpacloud file, e.g. {"code":0,"task":1,"localTask":1,"localMonitor":0,"station":0,
 * "location":0}. Every switch is off until a reply turns it on.
 */
public class ControlConfig {
    private boolean taskAvailable = false;
    private boolean localTaskAvailable = false;
    private boolean localMonitorAvailable = false;
    private boolean stationAvailable = false;
    private boolean locationAvailable = false;

    /**
     * Takes the switches only from a reply with code 0 that names all five; otherwise every switch
     * keeps its value and false is returned.
     */
    public boolean parseJson(JSONObject obj) {
        try {
            if (obj.getInt("code") != 0) {
                return false;
            }
            // All five are read into locals first, so a missing one leaves every switch unchanged
            // rather than half updated. Any value but 1 means off.
            boolean task = obj.getInt("task") == 1;
            boolean localTask = obj.getInt("localTask") == 1;
            boolean localMonitor = obj.getInt("localMonitor") == 1;
            boolean station = obj.getInt("station") == 1;
            boolean location = obj.getInt("location") == 1;

            taskAvailable = task;
            localTaskAvailable = localTask;
            localMonitorAvailable = localMonitor;
            stationAvailable = station;
            locationAvailable = location;
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    public boolean getTaskAvailable() {
        return taskAvailable;
    }

    public boolean getLocalTaskAvailable() {
        return localTaskAvailable;
    }

    public boolean getLocalMonitorAvailable() {
        return localMonitorAvailable;
    }

    public boolean getStationAvailable() {
        return stationAvailable;
    }

    public boolean getLocationAvailable() {
        return locationAvailable;
    }
}
