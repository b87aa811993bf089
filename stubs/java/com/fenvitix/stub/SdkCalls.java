// Shared part of the analytics, attribution and crash reporting stand-ins (Adjust, AppsFlyer,
// Facebook app events, Firebase, Bugly), the Facebook gaming uploaders and AIHelp: in place of
// sending to their servers, each keeps here what the program gave it, one record per call, and
// logs the record as one line, so a run can read what the project sent.
package com.fenvitix.stub;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class SdkCalls {
    private static final List<Object[]> calls = new ArrayList<>();

    private SdkCalls() {
    }

    /**
     * Keeps and logs one call: its name ("Sdk.method") and what it was given, maps and bundles as
     * copies (a bundle as a map) of what they held then.
     */
    public static synchronized void keep(String call, Object... given) {
        Object[] record = new Object[given.length + 1];
        record[0] = call;
        for (int i = 0; i < given.length; i++) {
            record[i + 1] = given[i] instanceof Map ? new LinkedHashMap<>((Map<?, ?>) given[i])
                    : given[i] instanceof Bundle ? toMap((Bundle) given[i]) : given[i];
        }
        calls.add(record);
        System.out.println("[" + call + "] " + Arrays.deepToString(Arrays.copyOfRange(record, 1, record.length)));
    }

    /** What each kept call of this name was given, oldest first. */
    public static synchronized List<Object[]> all(String call) {
        List<Object[]> found = new ArrayList<>();
        for (Object[] record : calls) {
            if (record[0].equals(call)) {
                found.add(Arrays.copyOfRange(record, 1, record.length));
            }
        }
        return found;
    }

    /** What the last call of this name was given, or null when there was none. */
    public static synchronized Object[] last(String call) {
        List<Object[]> found = all(call);
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    @SuppressWarnings("deprecation")
    private static Map<String, Object> toMap(Bundle bundle) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (String key : bundle.keySet()) {
            map.put(key, bundle.get(key));
        }
        return map;
    }

    public static synchronized void clear() {
        calls.clear();
    }
}
