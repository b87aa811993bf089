/*
 * Checks the FirebasePush plug-in, built by class name, together with
 * INTLFirebaseMessagingService. Registration and tag calls answer on 401 and are read through
 * lastCoreResult. Messages are sent to the service as intents. A foreground message answers on 402
 * at once. A background one is shown as a notification, and its tap is replayed into the activity
 * with newIntent. Tokens reach the tokens list through a PushTokenManager listener added in each
 * setup.
 */
package com.fenvitix.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.core.push.LocalNotificationTest;
import com.fenvitix.core.push.PushInterface;
import com.fenvitix.core.push.PushTokenManager;
import com.fenvitix.foundation.NDKHelper;
import com.fenvitix.stub.SdkCalls;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.norvevan.game.contra.ContraReturn;
import com.norvevan.game.contra.TestProcess;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** The FCM plug-in as the core drives it, and messages as FCM delivers them to the app's service. */
@RunWith(RobolectricTestRunner.class)
public class FirebasePushTest {
    private ActivityController<ContraReturn> controller;
    /**
     * Collects, in order, every token PushTokenManager hands to its listeners during the test.
     */
    private final List<String> tokens = new ArrayList<>();

    @Before
    public void startTheGame() throws Exception {
        TestProcess.reset();
        controller = Robolectric.buildActivity(ContraReturn.class).setup();
        PushTokenManager.getInstance().addTokenListener(tokens::add);
    }

    private static INTLBaseParams params(int methodId) {
        INTLBaseParams params = new INTLBaseParams();
        // The sequence id is derived from the method id, so every call in a test has its own id.
        params.seq_id_ = "seq-" + methodId;
        params.method_id_ = methodId;
        return params;
    }

    private PushInterface plugin() throws Exception {
        return (PushInterface) Class.forName("com.fenvitix.push.FirebasePush").newInstance();
    }

    private static void deliver(Intent intent) {
        // Creating the service and then calling startCommand (flags 0, start id 1) runs
        // onStartCommand with the intent, the way the system starts the service for a delivered
        // event.
        Robolectric.buildService(INTLFirebaseMessagingService.class, intent).create().startCommand(0, 1);
    }

    private static Intent message(long sentTime) {
        // The gcm.notification.* extras form the notification part, and other extras such as
        // "room" become data. The sent time lets the test send the same message twice.
        return new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("google.sent_time", sentTime)
                .putExtra("gcm.notification.title", "Raid").putExtra("gcm.notification.body", "Starts now")
                .putExtra("room", "7");
    }

    @Test
    public void pluginRegistersTheTokenAndManagesTopics() throws Exception {
        TestProcess.installPlayServices(controller.get());
        PushInterface push = plugin();
        // Play services is installed before the plug-in is made. By the time the plug-in exists,
        // the listener has received exactly this one token.
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        assertEquals(List.of(token), tokens);

        push.registerPush(params(401), "player");
        JSONObject result = TestProcess.lastCoreResult(401);
        assertEquals(0, result.getInt("ret_code"));
        // registerPush puts the token under pushToken in extra_json.
        assertEquals(token, new JSONObject(result.getString("extra_json")).getString("pushToken"));

        push.setTag(params(405), "news");
        assertEquals(0, TestProcess.lastCoreResult(401).getInt("ret_code"));
        // The second recorded subscribeToTopic argument is the tag set after adding, which is
        // {"news"}.
        assertEquals(Set.of("news"), SdkCalls.last("FirebaseMessaging.subscribeToTopic")[1]);
        push.deleteTag(params(406), "news");
        assertEquals(406, TestProcess.lastCoreResult(401).getInt("method_id"));
        // After deleteTag the recorded set is empty again.
        assertEquals(Set.of(), SdkCalls.last("FirebaseMessaging.unsubscribeFromTopic")[1]);

        push.unregisterPush(params(402));
        // unregisterPush answers 7.
        assertEquals(7, TestProcess.lastCoreResult(401).getInt("ret_code"));
    }

    @Test
    public void tagsAnswerTheErrorWithoutPlayServicesOrForABadTopic() throws Exception {
        PushInterface push = plugin();
        push.setTag(params(405), "news");
        JSONObject result = TestProcess.lastCoreResult(401);
        // Without Play services the tag call answers 9999 with third_code 1.
        assertEquals(9999, result.getInt("ret_code"));
        assertEquals(1, result.getInt("third_code"));

        TestProcess.installPlayServices(controller.get());
        push.deleteTag(params(406), "bad topic!");
        result = TestProcess.lastCoreResult(401);
        assertEquals(9999, result.getInt("ret_code"));
        // With Play services installed, a topic containing a space and "!" is rejected, and the
        // error text goes to third_msg.
        assertTrue(result.getString("third_msg").startsWith("Invalid topic name"));
    }

    @Test
    public void messageInTheForegroundAnswers402OnceAndNewTokensReachTheManager() throws Exception {
        deliver(message(1000L));
        // The same message twice yields a single core line, so the repeat is dropped.
        deliver(message(1000L));
        JSONObject result = TestProcess.lastCoreResult(402);
        // The result carries method id 407, type 1, the notification as JSON and the data extras
        // in extra_json.
        assertEquals(407, result.getInt("method_id"));
        assertEquals(1, result.getInt("type"));
        assertEquals("Raid", new JSONObject(result.getString("notification")).getString("title"));
        assertEquals("7", new JSONObject(result.getString("extra_json")).getString("room"));
        assertEquals(1, TestProcess.coreLines().size());
        // a data-only message has no notification part, and its data still reaches the game
        deliver(new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("google.sent_time", 1001L).putExtra("room", "8"));
        assertEquals("8", new JSONObject(TestProcess.lastCoreResult(402).getString("extra_json")).getString("room"));

        deliver(new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", "fresh-token"));
        // The list holds only "fresh-token" because this test creates no plug-in and installs no
        // Play services.
        assertEquals(List.of("fresh-token"), tokens);
    }

    @Test
    public void messageWhileTheCoreIsNotLoadedIsDropped() throws Exception {
        // With the native library marked as not loaded, the message posts nothing to 402.
        NDKHelper.setSOLoaded(false);
        deliver(message(2000L));
        assertNull(TestProcess.lastCoreResult(402));
    }

    @Test
    public void tapOnAPushShownInTheBackgroundIsReported() throws Exception {
        Context app = controller.get().getApplicationContext();
        LocalNotificationTest.toBackground(app);
        deliver(message(3000L));
        // In the background nothing reaches 402 on arrival. The message is shown as a notification
        // instead.
        assertNull(TestProcess.lastCoreResult(402));

        Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        // Replaying the notification's saved content intent into the activity acts as the tap.
        // That posts type 2, with the data extras plus form_intl_push set to true.
        controller.newIntent(shadowOf(shown.contentIntent).getSavedIntent());
        JSONObject result = TestProcess.lastCoreResult(402);
        assertEquals(2, result.getInt("type"));
        JSONObject extras = new JSONObject(result.getString("extra_json"));
        assertEquals("7", extras.getString("room"));
        assertTrue(extras.getBoolean("form_intl_push"));
    }
}
