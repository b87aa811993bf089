/*
 * Checks opening the AIHelp help center through CustomerAIHelp, built by class name as the core
 * builds it, and then handing in the window's events. The init arguments are checked straight
 * after the call. The profile update and the FAQ display are checked only after the main looper
 * runs its queued work. Link clicks and the window's closing are delivered through AIHelpSupport's
 * deliver methods, and the test checks the core lines and the results on 1101 they produce.
 */
package com.fenvitix.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fenvitix.stub.SdkCalls;
import com.norvevan.game.contra.ContraReturn;
import com.norvevan.game.contra.TestProcess;

import net.aihelp.config.enums.ConversationIntent;
import net.aihelp.config.enums.ShowConversationMoment;
import net.aihelp.init.AIHelpSupport;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

/** AIHelp customer service as the core opens it, with the window's events handed in as the player makes them. */
@RunWith(RobolectricTestRunner.class)
public class CustomerAIHelpTest {
    @Before
    public void startTheGame() throws Exception {
        TestProcess.reset();
        Robolectric.buildActivity(ContraReturn.class).setup();
    }

    @After
    public void restoreConfig() {
        // Puts back the domain that the test overrides with setConfig.
        TestProcess.setConfig("AIHELP_DOMAIN_NAME", "iegg.aihelp.net");
    }

    /** Opens the help center as the core does: made by class name, then the 16 strings. */
    private static void showHelpCenter() throws Exception {
        CustomerAIHelp customer = (CustomerAIHelp) Class.forName("com.fenvitix.customer.CustomerAIHelp").newInstance();
        // Of the 16 strings the test checks these: "ja" as the language; "app-key"; "openid-1",
        // "Hero", "s3" and "vip" as the first four updateUserInfo arguments; "role-4" as roleId;
        // and "p5" as customParam5.
        customer.showHelpCenter("ja", "app-key", "openid-1", "Hero", "12", "https://pic", "1", "2", "s3", "jp",
                "role-4", "vip", "p2", "p3", "p4", "p5");
    }

    @Test
    public void helpCenterShowsTheFaqWithTheProfileAndAnswersItsLinksAndClosing() throws Exception {
        TestProcess.setConfig("AIHELP_DOMAIN_NAME", "contra.aihelp.example");
        showHelpCenter();
        // init receives the app key, the configured domain, an empty third argument and the
        // language.
        assertEquals(List.of("app-key", "contra.aihelp.example", "", "ja"), List.of(SdkCalls.last("AIHelpSupport.init")));
        // The FAQ is not shown yet, because it waits for work posted to the main looper.
        assertNull(SdkCalls.last("AIHelpSupport.showAllFAQSections"));

        // Running the main looper's queued tasks is what makes the updateUserInfo and
        // showAllFAQSections calls.
        shadowOf(Looper.getMainLooper()).idle();
        Object[] user = SdkCalls.last("AIHelpSupport.updateUserInfo");
        assertEquals(List.of("openid-1", "Hero", "s3", "vip"), List.of(user).subList(0, 4));
        Map<?, ?> customData = (Map<?, ?>) user[4];
        assertEquals("role-4", customData.get("roleId"));
        assertEquals("", customData.get("data"));
        assertEquals("p5", customData.get("customParam5"));
        assertEquals(List.of("ja", ShowConversationMoment.ALWAYS, ConversationIntent.BOT_SUPPORT, false),
                List.of(SdkCalls.last("AIHelpSupport.showAllFAQSections")));

        // A numeric helpid opens the self-help page through the core and posts no result on 1101.
        AIHelpSupport.deliverUrlClicked("https://contra.aihelp.example/faq?helpid=42");
        assertTrue(TestProcess.coreLines().contains("INTLCore Customer openSelfHelpPage helpId=42"));
        assertNull(TestProcess.lastCoreResult(1101));

        // A non-numeric helpid such as "faq-7" answers 1101 with code 9999 and "index error".
        AIHelpSupport.deliverUrlClicked("https://contra.aihelp.example/faq?helpid=faq-7");
        JSONObject error = TestProcess.lastCoreResult(1101);
        assertEquals(1101, error.getInt("method_id"));
        assertEquals(9999, error.getInt("ret_code"));
        assertEquals("index error", error.getString("third_msg"));

        // Closing the window posts msg_type 100 with "close window".
        AIHelpSupport.deliverWindowClosed();
        JSONObject closed = TestProcess.lastCoreResult(1101);
        assertEquals(100, closed.getInt("msg_type"));
        assertEquals("close window", closed.getString("ret_msg"));
    }
}
