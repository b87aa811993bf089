package net.aihelp.init;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.fenvitix.stub.SdkCalls;

import net.aihelp.config.FaqConfig;
import net.aihelp.config.UserConfig;
import net.aihelp.ui.listener.OnAIHelpInitializedCallback;
import net.aihelp.ui.listener.OnAIHelpSessionCloseCallback;
import net.aihelp.ui.listener.OnSpecificUrlClickedCallback;

/**
 * Stand-in for AIHelp's AIHelpSupport (customer service). init keeps the app key, domain, app id
 * and language and finishes later on the main thread: with an app key and a domain it tells the
 * initialised callback, else it stays uninitialised. The user info and each FAQ window shown (only
 * once initialised) are kept (see com.fenvitix.stub.SdkCalls). A run hands the open window's events
 * to the app's listeners: a tapped link with deliverUrlClicked, the player closing it with
 * deliverWindowClosed.
 */
public final class AIHelpSupport {
    private static final String TAG = "AIHelpSupport";
    private static final String SDK_VERSION = "stand-in";

    private static volatile boolean initialized;
    private static volatile boolean showing;
    private static volatile String language;
    private static OnAIHelpInitializedCallback initializedCallback;
    private static OnSpecificUrlClickedCallback urlClickedCallback;
    private static OnAIHelpSessionCloseCallback sessionCloseCallback;

    private AIHelpSupport() {
    }

    /**
     * Fixed in this stub; AIHelp returns its own SDK version.
     */
    public static String getSDKVersion() {
        return SDK_VERSION;
    }

    public static void enableLogging(boolean enable) {
        SdkCalls.keep("AIHelpSupport.enableLogging", enable);
    }

    public static void init(Context context, final String appKey, final String domain, final String appId,
            String language) {
        initialized = false;
        AIHelpSupport.language = language;
        SdkCalls.keep("AIHelpSupport.init", appKey, domain, appId, language);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(domain)) {
                    Log.w(TAG, "init failed: app key and domain are needed");
                    return;
                }
                initialized = true;
                if (initializedCallback != null) {
                    initializedCallback.onAIHelpInitialized();
                }
            }
        });
    }

    public static void setOnAIHelpInitializedCallback(OnAIHelpInitializedCallback callback) {
        initializedCallback = callback;
    }

    public static void setOnSpecificUrlClickedCallback(OnSpecificUrlClickedCallback callback) {
        urlClickedCallback = callback;
    }

    public static void setOnAIHelpSessionCloseCallback(OnAIHelpSessionCloseCallback callback) {
        sessionCloseCallback = callback;
    }

    public static void updateSDKLanguage(String language) {
        AIHelpSupport.language = language;
    }

    public static void updateUserInfo(UserConfig config) {
        SdkCalls.keep("AIHelpSupport.updateUserInfo", config.userId, config.userName, config.serverId,
                config.userTags, config.customData);
    }

    public static void showAllFAQSections(FaqConfig config) {
        if (!initialized) {
            Log.w(TAG, "showAllFAQSections: AIHelp is not initialised");
            return;
        }
        showing = true;
        SdkCalls.keep("AIHelpSupport.showAllFAQSections", language, config.showConversationMoment,
                config.conversationConfig.conversationIntent, config.conversationConfig.alwaysShowHumanSupportButtonInBotPage);
    }

    /** The player tapped this link in the open window. */
    public static void deliverUrlClicked(String url) {
        if (showing && urlClickedCallback != null) {
            urlClickedCallback.onSpecificUrlClicked(url);
        }
    }

    /** The player closed the open window. */
    public static void deliverWindowClosed() {
        if (showing) {
            showing = false;
            if (sessionCloseCallback != null) {
                sessionCloseCallback.onAIHelpSessionClosed();
            }
        }
    }
}
