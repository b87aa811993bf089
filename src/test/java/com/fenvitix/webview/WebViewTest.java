/*
 * Tests that a message posted by a web page's script reaches the core along with the page URL and
 * extra JSON. In the same-process page the message goes straight to the core. The sub-process page
 * instead relays it by starting WebViewIPCActivity, which needs the main-process IPCWebViewService
 * bound through Robolectric. A third test checks that config reads and log calls from the
 * sub-process activity cross that binder and stop working once it is unbound. Each test resets the
 * process first; openPage, postFromPage and assertCoreGotMessage form the common send-and-check
 * path.
 */
package com.fenvitix.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.fenvitix.webview.ipc.IPCWebViewService;
import com.fenvitix.webview.ipc.WebViewIPCActivity;
import com.norvevan.game.contra.TestProcess;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class WebViewTest {
    /**
     * The URL and extra JSON are passed to every page, and both must come back in the result the
     * core receives.
     */
    private static final String URL = "https://game.example/event.html";
    private static final String EXTRA_JSON = "{\"from\":\"notice\"}";
    /**
     * The observer id under which TestProcess records what the core received.
     */
    private static final int WEBVIEW_OBSERVER_ID = 301;

    private Application app;

    @Before
    public void freshProcess() throws Exception {
        TestProcess.reset();
        app = RuntimeEnvironment.getApplication();
    }

    private <T extends WebViewActivity> ActivityController<T> openPage(Class<T> activity) {
        Intent intent = new Intent(app, activity).putExtra(WebViewActivity.KEY_URL, URL)
                .putExtra(WebViewActivity.KEY_EXTRA_JSON, EXTRA_JSON);
        // setup drives the activity through create, start and resume, so its web view exists and
        // has loaded the URL.
        return Robolectric.buildActivity(activity, intent).setup();
    }

    /** The main process's service, which Android would bind for the web view process. */
    private void runMainProcessService() {
        // The service's own onBind binder is registered, so a later bindService on that component
        // connects to this instance.
        IBinder binder = Robolectric.buildService(IPCWebViewService.class).create().get().onBind(new Intent(app, IPCWebViewService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, IPCWebViewService.class), binder);
    }

    /** Posts a message as the page's script does, through the bridge the activity gave its web view. */
    private static void postFromPage(Activity activity, int what, String msg) throws Exception {
        // Assumes the web view is the first child of the activity's content view.
        WebView webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(URL, shadowOf(webView).getLastLoadedUrl());
        Object bridge = shadowOf(webView).getJavascriptInterface("INTLWebView");
        Method post = bridge.getClass().getMethod("postMessage", int.class, String.class);
        // Page scripts can call only methods carrying @JavascriptInterface, so the bridge method
        // must have it.
        assertTrue(post.isAnnotationPresent(JavascriptInterface.class));
        post.invoke(bridge, what, msg);
    }

    private static void assertCoreGotMessage(int what, String msg) throws Exception {
        // Returns null when nothing has reached the core, as the sub-process test relies on.
        JSONObject result = TestProcess.lastCoreResult(WEBVIEW_OBSERVER_ID);
        assertEquals(what, result.getInt("method_id"));
        assertEquals(msg, result.getString("msg_json"));
        assertEquals(URL, result.getString("url"));
        assertEquals(EXTRA_JSON, result.getString("extra_json"));
    }

    /**
     * Scans the log records Robolectric captured under the INTL tag for one with exactly this
     * level and message.
     */
    private static boolean logged(int level, String msg) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("INTL")) {
            if (item.type == level && item.msg.equals(msg)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void sameProcessPageMessageReachesTheCore() throws Exception {
        Activity activity = openPage(SameProcessWebViewActivity.class).get();

        postFromPage(activity, 305, "{\"event\":\"claim\"}");

        assertCoreGotMessage(305, "{\"event\":\"claim\"}");
    }

    @Test
    public void subProcessPageMessageGoesThroughTheIpcActivity() throws Exception {
        runMainProcessService();
        Activity activity = openPage(SubProcessWebViewActivity.class).get();

        postFromPage(activity, 303, "{\"call\":\"close\"}");
        // The sub-process activity does not call the core itself, so nothing has arrived yet.
        assertNull(TestProcess.lastCoreResult(WEBVIEW_OBSERVER_ID));

        Intent relay = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewIPCActivity.class.getName(), relay.getComponent().getClassName());
        // The relay activity hands the message on and finishes during setup, and only after that
        // does the core hold it.
        assertTrue(Robolectric.buildActivity(WebViewIPCActivity.class, relay).setup().get().isFinishing());
        assertCoreGotMessage(303, "{\"call\":\"close\"}");
    }

    @Test
    public void subProcessConfigAndLogsCrossTheBinder() throws Exception {
        runMainProcessService();
        ActivityController<SubProcessWebViewActivity> controller = openPage(SubProcessWebViewActivity.class);
        SubProcessWebViewActivity activity = controller.get();

        // logged while the activity was created, before the binding completed
        assertTrue(logged(Log.INFO, "load url: " + URL));
        // The value "0" is read through the main-process service.
        assertEquals("0", activity.webViewConfig().getConfig("INTL_DEBUG"));
        // An error logged in the sub-process activity must show up in the captured INTL log.
        activity.getLogger().e("page script failed");
        assertTrue(logged(Log.ERROR, "page script failed"));

        controller.pause().stop().destroy();
        // Destroying the activity unbinds its one service connection.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        // Once unbound, the config read returns an empty string rather than failing.
        assertEquals("", activity.webViewConfig().getConfig("INTL_DEBUG"));
    }
}
