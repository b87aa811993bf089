package com.minomex.tdm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the TDM reporter, which the diagnostics reports (ReportBase) find by reflection.
 * It keeps each event and binary it is given, for a run to read, and logs one line for each.
 */
public class MinoMex {
    private static final MinoMex INSTANCE = new MinoMex();

    private final String tdmUid = UUID.randomUUID().toString();
    private final List<Event> events = Collections.synchronizedList(new ArrayList<>());
    private final List<Event> binaries = Collections.synchronizedList(new ArrayList<>());

    /** One report: the app id, the event name, and its fields or its bytes. */
    public static class Event {
        public final int appId;
        public final String name;
        public final Map<String, String> data;
        public final byte[] bytes;

        Event(int appId, String name, Map<String, String> data, byte[] bytes) {
            this.appId = appId;
            this.name = name;
            this.data = data;
            this.bytes = bytes;
        }
    }

    public static MinoMex getInstance() {
        return INSTANCE;
    }

    /** This install's id, made once per process. */
    public String getTDMUID() {
        return tdmUid;
    }

    public void reportEvent(int appId, String eventName, Map<String, String> eventData) {
        events.add(new Event(appId, eventName, new HashMap<>(eventData), null));
        System.out.println("[TDM] event " + appId + " " + eventName + " " + eventData);
    }

    public void reportBinary(int appId, String eventName, byte[] data, int length) {
        byte[] bytes = new byte[length];
        System.arraycopy(data, 0, bytes, 0, length);
        binaries.add(new Event(appId, eventName, null, bytes));
        System.out.println("[TDM] binary " + appId + " " + eventName + " " + length + " bytes");
    }

    public List<Event> getEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    public List<Event> getBinaries() {
        synchronized (binaries) {
            return new ArrayList<>(binaries);
        }
    }
}
