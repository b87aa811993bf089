// Stand-in for Firebase Cloud Messaging's RemoteMessage: a message as its intent's extras carry it
// (the sent time under google.sent_time, the notification's title and body under
// gcm.notification.title and gcm.notification.body, every other text extra outside the google.
// and gcm. keys as the message's data).
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.LinkedHashMap;
import java.util.Map;

public class RemoteMessage {
    static final String SENT_TIME = "google.sent_time";
    static final String TITLE = "gcm.notification.title";
    static final String BODY = "gcm.notification.body";

    private final Bundle extras;

    public RemoteMessage(Bundle extras) {
        this.extras = extras == null ? new Bundle() : extras;
    }

    public long getSentTime() {
        return extras.getLong(SENT_TIME, 0L);
    }

    /** Null for a data-only message. */
    public Notification getNotification() {
        if (!extras.containsKey(TITLE) && !extras.containsKey(BODY)) {
            return null;
        }
        return new Notification(extras.getString(TITLE), extras.getString(BODY));
    }

    @SuppressWarnings("deprecation")
    public Map<String, String> getData() {
        Map<String, String> data = new LinkedHashMap<>();
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            // FCM also leaves out from, message_type and collapse_key; here they stay in the data.
            if (value instanceof String && !key.startsWith("google.") && !key.startsWith("gcm.")) {
                data.put(key, (String) value);
            }
        }
        return data;
    }

    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
