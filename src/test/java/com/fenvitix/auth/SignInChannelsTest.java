/*
 * Drives the Facebook, Google and Line sign-in plug-ins the way the core does. Each plug-in is
 * built by reflection with a sequence id and called with INTLBaseParams. The sign-in screen it
 * starts for a result is answered through Robolectric's shadow of the game activity. The outcome
 * is read back from the core's printed lines, matched by observer id and sequence id, and checked
 * for method id, return code, third-party code, channel and the plug-in data JSON. Each test
 * starts from a reset process and a freshly set-up activity, and the Facebook time-out config is
 * set back to 45 afterwards.
 */
package com.fenvitix.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginManager;
import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.core.auth.AuthInterface;
import com.fenvitix.core.auth.AutoLoginInterface;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.norvevan.game.contra.ContraReturn;
import com.norvevan.game.contra.TestProcess;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

/** The sign-in channels as the core drives them, with the sign-in screens answered as the player does. */
@RunWith(RobolectricTestRunner.class)
public class SignInChannelsTest {
    /**
     * Request codes the Google and Line plug-ins give their sign-in screens; answer fails when the
     * next started screen carries a different one.
     */
    private static final int GOOGLE_SIGN_IN = 9001;
    private static final int LINE_LOGIN = 14;
    /**
     * The game activity the plug-ins start their screens from, and its shadow, which records those
     * screens and lets a test feed results back.
     */
    private ContraReturn activity;
    private ShadowActivity screens;

    @Before
    public void startTheGame() throws Exception {
        // Resets the process state before the activity is built, so each test starts from the same
        // config and core output.
        TestProcess.reset();
        activity = Robolectric.buildActivity(ContraReturn.class).setup().get();
        screens = shadowOf(activity);
        // the game's own start asks for permissions; only the sign-in screens are answered here
        while (screens.getNextStartedActivityForResult() != null) {
        }
    }

    @After
    public void restoreConfig() {
        // Puts the Facebook app's time-out back to 45 seconds, the value
        // authTimeOutsAreTheConfiguredOnesElse45 expects before it sets 60.
        TestProcess.setConfig("com.facebook.katana", "45");
    }

    /** The plug-in as the core makes it: by class name, with the sequence id. */
    private static AuthInterface plugin(String name, String seqId) throws Exception {
        // Loads com.fenvitix.auth.<name> and calls its String constructor; a plug-in without one
        // fails here with NoSuchMethodException.
        return (AuthInterface) Class.forName("com.fenvitix.auth." + name).getConstructor(String.class).newInstance(seqId);
    }

    /**
     * Method ids used in these tests are 102 for login, 107 for logout and 101 for the core's own
     * auto-login; extraJson is null when unused.
     */
    private static INTLBaseParams params(int methodId, String seqId, String extraJson) {
        INTLBaseParams params = new INTLBaseParams();
        params.method_id_ = methodId;
        params.seq_id_ = seqId;
        params.extra_json_ = extraJson;
        return params;
    }

    /** Answers the sign-in screen the plug-in started for a result; gives back the screen's intent. */
    private Intent answer(int requestCode, int resultCode, Intent result) {
        // Takes the oldest screen started for a result and not yet answered; if the plug-in
        // started none this is null and the next line throws.
        ShadowActivity.IntentForResult started = screens.getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        // Feeds the result back to the activity as onActivityResult, which is how the plug-in
        // learns the outcome.
        screens.receiveResult(started.intent, resultCode, result);
        return started.intent;
    }

    /** The result the core got on this observer for this sequence id (waiting for worker threads). */
    private static JSONObject result(int observerId, String seqId) throws Exception {
        // Core results are printed as lines such as INTLCore observer=106 seq=f1 result={...}, so
        // the prefix pins both the observer and the sequence id.
        String prefix = "INTLCore observer=" + observerId + " seq=" + seqId + " result=";
        // Polls up to 50 times with 100 ms between tries, about five seconds, because plug-ins may
        // answer from worker threads.
        for (int tries = 0; tries < 50; tries++) {
            List<String> lines = TestProcess.coreLines();
            // Scans from the end, so the newest matching line wins when several were printed.
            for (int i = lines.size() - 1; i >= 0; i--) {
                if (lines.get(i).startsWith(prefix)) {
                    return new JSONObject(lines.get(i).substring(prefix.length()));
                }
            }
            Thread.sleep(100);
        }
        // The failure message lists every core line, which shows which observer or sequence id did
        // answer.
        throw new AssertionError("no result on " + observerId + " for " + seqId + " in " + TestProcess.coreLines());
    }

    private static JSONObject pluginData(JSONObject result) throws Exception {
        // plugin_data is itself a JSON string inside the result, so it is parsed a second time.
        return new JSONObject(result.getString("plugin_data"));
    }

    /**
     * ret_code is the SDK's code and third_code the channel's; for example, a cancelled Facebook
     * login gives 2 and 2, and a cancelled Google one gives 2 and 12501.
     */
    private static void assertResult(JSONObject result, int methodId, int retCode, int thirdCode) throws Exception {
        assertEquals(methodId, result.getInt("method_id"));
        assertEquals(retCode, result.getInt("ret_code"));
        assertEquals(thirdCode, result.getInt("third_code"));
    }

    private static Intent googleAccount(String idToken) {
        // With a null token the extra is still put but holds null; the g6 case expects that to end
        // as code 13.
        return new Intent().putExtra(GoogleSignIn.EXTRA_ID_TOKEN, idToken).putExtra(GoogleSignIn.EXTRA_EMAIL, "player@example.com");
    }

    @Test
    public void facebookLoginCarriesTheTokenOfTheLoginScreen() throws Exception {
        // Permissions arrive as one comma list with spaces; EXTRA_PERMISSIONS on the login screen
        // below shows each entry trimmed.
        plugin("FacebookAuth", "f1").login(params(102, "f1", null), " email , user_friends ");
        Intent login = answer(LoginManager.LOGIN_REQUEST_CODE, Activity.RESULT_OK,
                new Intent().putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "fb-token"));

        assertEquals(List.of("email", "user_friends"), login.getStringArrayListExtra(LoginManager.EXTRA_PERMISSIONS));
        // Success arrives on observer 106 with both codes 0, channel Facebook and channel id 4.
        JSONObject result = result(106, "f1");
        assertResult(result, 102, 0, 0);
        assertEquals("Facebook", result.getString("channel"));
        assertEquals(4, result.getInt("channelid"));
        assertEquals("fb-token", pluginData(result).getString("access_token"));
        assertEquals("100000000000000", pluginData(result).getString("app_id"));
    }

    @Test
    public void facebookCancelAnswers101AndAnErrorHandledInternally106() throws Exception {
        AuthInterface facebook = plugin("FacebookAuth", "f2");
        // With null permissions the plug-in asks for email and public_profile.
        facebook.login(params(102, "f2", null), null);
        Intent login = answer(LoginManager.LOGIN_REQUEST_CODE, Activity.RESULT_CANCELED, null);
        assertEquals(List.of("email", "public_profile"), login.getStringArrayListExtra(LoginManager.EXTRA_PERMISSIONS));
        // A cancel goes to observer 101 as ret 2 and third code 2.
        assertResult(result(101, "f2"), 102, 2, 2);

        // With handleErrorInternally in the extra JSON, the error goes to observer 106 instead of
        // 101, with ret 9999, third -1, the channel's message in third_msg and no plugin_data.
        facebook.login(params(102, "f3", "{\"handleErrorInternally\":true}"), null);
        answer(LoginManager.LOGIN_REQUEST_CODE, Activity.RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_ERROR, "denied"));
        JSONObject error = result(106, "f3");
        assertResult(error, 102, 9999, -1);
        assertEquals("denied", error.getString("third_msg"));
        assertEquals("Facebook", error.getString("channel"));
        assertFalse(error.has("plugin_data"));
    }

    @Test
    public void googleLoginCarriesTheIdTokenOfTheSignInScreen() throws Exception {
        // Without this the Google plug-in reports SERVICE_MISSING and starts no screen, as the
        // next test shows.
        TestProcess.installPlayServices(activity);
        plugin("GoogleAuth", "g1").login(params(102, "g1", null), null);
        Intent signIn = answer(GOOGLE_SIGN_IN, Activity.RESULT_OK, googleAccount("g-id-token"));

        // The screen is asked for an ID token for the configured client key, and the same key
        // comes back as app_id.
        assertEquals("google-client-key", signIn.getStringExtra("id_token_client_id"));
        JSONObject result = result(106, "g1");
        assertEquals("Google", result.getString("channel"));
        assertEquals(6, result.getInt("channelid"));
        assertEquals("g-id-token", pluginData(result).getString("id_token"));
        assertEquals("google-client-key", pluginData(result).getString("app_id"));
        assertFalse(pluginData(result).has("code"));
    }

    @Test
    public void googleLoginFailuresAnswer101EvenAfterALogout() throws Exception {
        AuthInterface google = plugin("GoogleAuth", "g2");
        // Play services are not installed yet, so login fails before any screen is started:
        // observer 101, ret 9999, third 1, message SERVICE_MISSING.
        google.login(params(102, "g2", null), null);
        JSONObject missing = result(101, "g2");
        assertResult(missing, 102, 9999, 1);
        assertEquals("SERVICE_MISSING", missing.getString("third_msg"));
        assertNull(screens.getNextStartedActivityForResult());

        TestProcess.installPlayServices(activity);
        // result() waits for the logout to answer on 105 before the next login is started.
        google.logout(params(107, "g3", null));
        result(105, "g3");
        google.login(params(102, "g4", null), null);
        // A cancelled sign-in maps to ret 2, with the Google status 12501 as the third code.
        answer(GOOGLE_SIGN_IN, Activity.RESULT_CANCELED, null);
        assertResult(result(101, "g4"), 102, 2, 12501);

        google.login(params(102, "g5", null), null);
        // A status of 12500 from the screen is passed through as the third code, with ret 9999.
        answer(GOOGLE_SIGN_IN, Activity.RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_STATUS_CODE, 12500));
        assertResult(result(101, "g5"), 102, 9999, 12500);

        google.login(params(102, "g6", null), null);
        // An OK answer without an ID token gives ret and third code 13.
        answer(GOOGLE_SIGN_IN, Activity.RESULT_OK, googleAccount(null));
        assertResult(result(101, "g6"), 102, 13, 13);
    }

    @Test
    public void googleAutoLoginIsSilentOnceSignedInElseShowsTheSignInScreen() throws Exception {
        TestProcess.installPlayServices(activity);
        // The cast only works because the Google plug-in also implements AutoLoginInterface.
        AutoLoginInterface google = (AutoLoginInterface) plugin("GoogleAuth", "a1");
        // With no account signed in yet, the first auto-login shows the sign-in screen as a login
        // would.
        google.autoLogin(params(102, "a1", null), null);
        answer(GOOGLE_SIGN_IN, Activity.RESULT_OK, googleAccount("g-token"));
        String channelInfo = result(106, "a1").getString("plugin_data");

        // Once signed in, auto-login starts no screen and returns the same plugin_data string.
        google.autoLogin(params(102, "a2", null), null);
        assertNull(screens.getNextStartedActivityForResult());
        assertEquals(channelInfo, result(106, "a2").getString("plugin_data"));

        // the core's own auto-login (101) replays the channel info of the last login it got
        google.autoLogin(params(101, "a3", null), null);
        assertNull(screens.getNextStartedActivityForResult());
        JSONObject replayed = result(106, "a3");
        // method_id echoes the 101 of the call, not 102.
        assertEquals(101, replayed.getInt("method_id"));
        assertEquals(channelInfo, replayed.getString("plugin_data"));
    }

    @Test
    public void lineLoginCarriesTheAccessTokenOfTheLoginScreen() throws Exception {
        plugin("LineAuth", "l1").login(params(102, "l1", null), null);
        Intent login = answer(LINE_LOGIN, Activity.RESULT_OK, new Intent().putExtra(LineLoginApi.EXTRA_ACCESS_TOKEN, "line-token"));

        // When no permissions are given, Line asks with the configured channel id and the scopes
        // profile and openid.
        assertEquals("1000000000", login.getStringExtra(LineLoginApi.EXTRA_CHANNEL_ID));
        assertEquals(List.of("profile", "openid"), login.getStringArrayListExtra(LineLoginApi.EXTRA_SCOPES));
        JSONObject result = result(106, "l1");
        assertEquals("Line", result.getString("channel"));
        // Line's channel id is 14.
        assertEquals(14, result.getInt("channelid"));
        assertEquals("line-token", pluginData(result).getString("access_token"));
    }

    @Test
    public void lineCancelErrorAndUnknownScopeAnswer101() throws Exception {
        AuthInterface line = plugin("LineAuth", "l2");
        line.login(params(102, "l2", null), "profile,openid");
        answer(LINE_LOGIN, Activity.RESULT_CANCELED, null);
        // A cancel maps to ret 2, with the ordinal of LineApiResponseCode.CANCEL as the third
        // code.
        assertResult(result(101, "l2"), 102, 2, LineApiResponseCode.CANCEL.ordinal());

        line.login(params(102, "l3", null), "profile");
        // The error arrives by name in the response-code extra and comes back as its ordinal, with
        // ret 9999.
        answer(LINE_LOGIN, Activity.RESULT_OK,
                new Intent().putExtra(LineLoginApi.EXTRA_RESPONSE_CODE, LineApiResponseCode.AUTHENTICATION_AGENT_ERROR.name()));
        assertResult(result(101, "l3"), 102, 9999, LineApiResponseCode.AUTHENTICATION_AGENT_ERROR.ordinal());

        // the permission list is split without trimming, so " openid" is no scope
        line.login(params(102, "l4", null), "profile, openid");
        // The unknown scope is rejected before any screen is started: ret and third code 1000 on
        // observer 101.
        assertResult(result(101, "l4"), 102, 1000, 1000);
        assertNull(screens.getNextStartedActivityForResult());
    }

    @Test
    public void logoutOfEachChannelAnswers105() throws Exception {
        // A Facebook logout answers on observer 105 with both codes 0.
        plugin("FacebookAuth", "o1").logout(params(107, "o1", null));
        assertResult(result(105, "o1"), 107, 0, 0);
        // without Play services the sign-out fails, and that is the answer
        ((AutoLoginInterface) plugin("GoogleAuth", "o0")).autoLogin(params(107, "o0", null), null);
        assertResult(result(105, "o0"), 107, 3, 3);

        TestProcess.installPlayServices(activity);
        AuthInterface google = plugin("GoogleAuth", "o2");
        google.login(params(102, "o2", null), null);
        answer(GOOGLE_SIGN_IN, Activity.RESULT_OK, googleAccount("g-token"));
        google.logout(params(107, "o3", null));
        assertResult(result(105, "o3"), 107, 0, 0);
        // A successful Google logout also leaves no last signed-in account.
        assertNull(GoogleSignIn.getLastSignedInAccount(activity));

        plugin("LineAuth", "o4").logout(params(107, "o4", null));
        assertResult(result(105, "o4"), 107, 0, 0);
    }

    @Test
    public void authTimeOutsAreTheConfiguredOnesElse45() throws Exception {
        // With no configured value, every channel reports 45 seconds.
        assertEquals(45, plugin("FacebookAuth", "t1").getAuthOverTime());
        assertEquals(45, plugin("GoogleAuth", "t1").getAuthOverTime());
        assertEquals(45, plugin("LineAuth", "t1").getAuthOverTime());

        // The key is the Facebook app's package name; only the Facebook plug-in picks up the 60,
        // and Google stays at 45.
        TestProcess.setConfig("com.facebook.katana", "60");
        assertEquals(60, plugin("FacebookAuth", "t2").getAuthOverTime());
        assertEquals(45, plugin("GoogleAuth", "t2").getAuthOverTime());
    }
}
