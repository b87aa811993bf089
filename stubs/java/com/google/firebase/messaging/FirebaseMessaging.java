// Stand-in for Firebase Cloud Messaging's FirebaseMessaging: the registration token of this app,
// made once from its Firebase installation id and random bits, and the topics it subscribes to
// (each subscribe and unsubscribe also kept in com.fenvitix.stub.SdkCalls). A topic name outside
// FCM's allowed characters fails its task.
package com.google.firebase.messaging;

import com.fenvitix.stub.SdkCalls;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.installations.FirebaseInstallations;

import java.security.SecureRandom;
import java.util.Base64;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Pattern;

public class FirebaseMessaging {
    private static final Pattern TOPIC = Pattern.compile("[a-zA-Z0-9-_.~%]{1,900}");
    private static FirebaseMessaging instance;

    private final Set<String> topics = new LinkedHashSet<>();
    private String token;

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    /**
     * The token lives only in memory and the task is already complete, while the real token is
     * fetched from FCM servers and stored.
     */
    public Task<String> getToken() {
        synchronized (this) {
            if (token == null) {
                byte[] bits = new byte[32];
                new SecureRandom().nextBytes(bits);
                token = FirebaseInstallations.getInstance().getId().getResult() + ":"
                        + Base64.getUrlEncoder().withoutPadding().encodeToString(bits);
            }
        }
        TaskCompletionSource<String> source = new TaskCompletionSource<>();
        source.setResult(token);
        return source.getTask();
    }

    public Task<Void> subscribeToTopic(String topic) {
        return changeTopic(topic, true);
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        return changeTopic(topic, false);
    }

    /**
     * This completes at once with no server call, unlike the real one, which settles after the
     * topic change reaches FCM.
     */
    private Task<Void> changeTopic(String topic, boolean subscribe) {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        if (topic == null || !TOPIC.matcher(topic).matches()) {
            source.setException(new IllegalArgumentException("Invalid topic name: " + topic));
            return source.getTask();
        }
        synchronized (this) {
            if (subscribe) {
                topics.add(topic);
            } else {
                topics.remove(topic);
            }
            SdkCalls.keep(subscribe ? "FirebaseMessaging.subscribeToTopic" : "FirebaseMessaging.unsubscribeFromTopic",
                    topic, new LinkedHashSet<>(topics));
        }
        source.setResult(null);
        return source.getTask();
    }
}
