/*
 * Opens the AIHelp customer service screens for a player. showHelpCenter reports the plugin
 * version, stores the caller's profile in a static CustomerUserProfile, and starts AIHelp with
 * this object registered as its callbacks. When AIHelp signals it is ready, onAIHelpInitialized
 * reads that static profile to set the language and user info, then opens the FAQ sections. Links
 * carrying a helpid open the matching self-help page, and closing the session sends a close-window
 * result to the plugin callback. showHelpCenter therefore has to run before any of these callbacks
 * can find a profile.
 */
package com.fenvitix.customer;

import android.net.Uri;
import android.text.TextUtils;

import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.config.INTLConfig;
import com.fenvitix.api.customer.INTLCustomerResult;
import com.fenvitix.tools.IT;

import net.aihelp.config.ConversationConfig;
import net.aihelp.config.FaqConfig;
import net.aihelp.config.UserConfig;
import net.aihelp.config.enums.ConversationIntent;
import net.aihelp.config.enums.ShowConversationMoment;
import net.aihelp.init.AIHelpSupport;
import net.aihelp.ui.listener.OnAIHelpInitializedCallback;
import net.aihelp.ui.listener.OnAIHelpSessionCloseCallback;
import net.aihelp.ui.listener.OnSpecificUrlClickedCallback;

import org.json.JSONException;

public class CustomerAIHelp implements
        OnAIHelpInitializedCallback,
        OnSpecificUrlClickedCallback,
        OnAIHelpSessionCloseCallback {
    /**
     * debug flag
     */
    private static final String INTL_AIHELP_DEBUG = "AIHelp";

    /**
     * 打开FAQ时参数
     */
    private static final String KEY_HELP_CENTER = "helpid";
    /**
     * Sent as third_msg_ when a clicked link's helpid is not a valid number.
     */
    private static final String SPECIFICURL_ERROR_MSG = "index error";
    /**
     * 关闭窗口
     */
    private static final int MSG_TYPE_CLOSE_WINDOW = 100 ;
    /**
     * msg_type_ and ret_msg_ of the result sent when the AIHelp session closes.
     */
    private static final String MSG_CLOSE_WINDOW = "close window";

    //Customer CORE SDK
    private static final String CUSTOMER_CORE_SDK = "AIHelp";

    //AIHelp默认域名及其配置项
    private static final String INI_AIHELP_DOMAIN_DEFAULT = "iegg.aihelp.net";
    /**
     * Config key for the AIHelp domain; the default above is used when it is not set.
     */
    private static final String KEY_INI_AIHELP_DOMAIN = "AIHELP_DOMAIN_NAME";

    // plugin name
    private static final String INTL_CUSTOMER_NAME = "INTLCustomer";

    /**
     * Shared by every instance and read by the callbacks, so the last showHelpCenter call decides
     * what they see.
     */
    public static CustomerUserProfile customerUserProfile;

    public void showHelpCenter(String langType, String sign, String openId, String nickName, String gameLevel,
                               String pictureUrl, String areaId, String zoneId, String serverId, String region,
                               String roleId, String customParam1, String customParam2, String customParam3,
                               String customParam4, String customParam5) {
        //打上版本统计Tag
        String pluginVersion = "1.14.00.035";
        IT.reportPlugin(INTL_CUSTOMER_NAME,pluginVersion, CUSTOMER_CORE_SDK, AIHelpSupport.getSDKVersion(), "");

        // The profile must be saved before initAIHelp, which reads sign and langType from it.
        saveProfile(langType, sign, openId, nickName, gameLevel, pictureUrl, areaId, zoneId, serverId, region, roleId,
            customParam1, customParam2, customParam3, customParam4, customParam5);

        initAIHelp();
    }

    private void saveProfile(String langType, String sign, String openId, String nickName, String gameLevel,
                             String pictureUrl, String areaId, String zoneId, String serverId, String region, String roleId,
                             String customParam1, String customParam2, String customParam3, String customParam4,
                             String customParam5) {

        // Whether a new object is made or the old one is kept, every field is overwritten below,
        // with data reset to an empty string.
        if (customerUserProfile == null) {
            customerUserProfile = new CustomerUserProfile();
        } else if (customerUserProfile.sign != sign || customerUserProfile.openId != openId) {
            customerUserProfile = new CustomerUserProfile();
        }

        customerUserProfile.sign = sign;
        customerUserProfile.openId = openId;
        customerUserProfile.data = "";

        customerUserProfile.langType = langType;
        customerUserProfile.nickName = nickName;
        customerUserProfile.gameLevel = gameLevel;
        customerUserProfile.pictureUrl = pictureUrl;
        customerUserProfile.areaId = areaId;
        customerUserProfile.zoneId = zoneId;
        customerUserProfile.serverId = serverId;
        customerUserProfile.region = region;
        customerUserProfile.roleId = roleId;
        customerUserProfile.customParam1 = customParam1;
        customerUserProfile.customParam2 = customParam2;
        customerUserProfile.customParam3 = customParam3;
        customerUserProfile.customParam4 = customParam4;
        customerUserProfile.customParam5 = customParam5;
    }

    private void initAIHelp() {
        //是否在本地打印SDK调试日志
        boolean enableDebug = IT.getDebugMode(INTL_AIHELP_DEBUG, false);
        // Debug mode, read by name through IT.getDebugMode, sets AIHelp's local logging each time
        // the help center opens.
        if (enableDebug) {
            AIHelpSupport.enableLogging(true);
        } else {
            AIHelpSupport.enableLogging(false);
        }
        //初始化AIHelp
        AIHelpSupport.init(INTLSDK.getActivity(), customerUserProfile.sign, getDomain(), "", customerUserProfile.langType);
        //回调接口
        AIHelpSupport.setOnAIHelpInitializedCallback(this);
        // All three callbacks point at this instance and are registered right after init is
        // called.
        AIHelpSupport.setOnSpecificUrlClickedCallback(this);
        AIHelpSupport.setOnAIHelpSessionCloseCallback(this);
    }

    public String getDomain() {
        // Returns the configured domain, or the built-in default when the key is absent.
        return INTLConfig.getConfig(KEY_INI_AIHELP_DOMAIN, INI_AIHELP_DOMAIN_DEFAULT);
    }

    @Override
    public void onAIHelpInitialized() {
        //AIHelp初始化完毕，更新AIHelp SDK语言
        AIHelpSupport.updateSDKLanguage(customerUserProfile.langType);

        //配置更新用户信息
        UserConfig.Builder userConfigBuilder = new UserConfig.Builder();
        // The openid becomes the AIHelp user id, and customParam1 is also used as the user tags.
        userConfigBuilder.setUserId(customerUserProfile.openId);
        userConfigBuilder.setUserName(customerUserProfile.nickName);
        userConfigBuilder.setServerId(customerUserProfile.serverId);
        userConfigBuilder.setUserTags(customerUserProfile.customParam1);
        try {
            // The whole profile goes in as JSON custom data. If serialising fails, the error is
            // printed and user info is still updated without it.
            userConfigBuilder.setCustomData(customerUserProfile.toJSONString());
        }catch (JSONException e){
            e.printStackTrace();
        }
        AIHelpSupport.updateUserInfo(userConfigBuilder.build());

        // isAlwaysShowManualButton
        boolean alwaysShowManualButton = INTLConfig.getBool("AIHELP_ALWAYS_SHOW_HUMAN_SUPPORT", false, "INTL");
        // Opens in bot support. The human-support button shows on the bot page only when
        // AIHELP_ALWAYS_SHOW_HUMAN_SUPPORT in the INTL section is true.
        ConversationConfig conversationConfig = new ConversationConfig.Builder().setConversationIntent(ConversationIntent.BOT_SUPPORT)
            .setAlwaysShowHumanSupportButtonInBotPage(alwaysShowManualButton).build();

        // The FAQ screen uses ShowConversationMoment.ALWAYS together with the conversation config
        // built above.
        FaqConfig faqConfig = new FaqConfig.Builder()
                .setShowConversationMoment(ShowConversationMoment.ALWAYS)
                .setConversationConfig(conversationConfig)
                .build();
        // 主窗，FAQ
        AIHelpSupport.showAllFAQSections(faqConfig);
    }

    /**
     * 跳转FAQ参数处理
     */
    @Override
    public void onSpecificUrlClicked(String url) {
        // Example: a link ending in ?helpid=42 opens self-help page 42. A missing or empty helpid
        // does nothing.
        Uri uri = Uri.parse(url);
        String faqId = uri.getQueryParameter(KEY_HELP_CENTER);
        if (!TextUtils.isEmpty(faqId)) {
            try {
                INTLSDK.Customer.openSelfHelpPage(Integer.parseInt(faqId));
            } catch (Exception e) {
                // A non-numeric helpid such as abc makes parseInt throw. The failure is then
                // reported as code 9999 under method 1101 with a fresh sequence id.
                INTLCustomerResult retCustomerResult = new INTLCustomerResult();
                retCustomerResult.ret_code_ = 9999;
                retCustomerResult.ret_msg_ = IT.getRetMsg(retCustomerResult.ret_code_);
                retCustomerResult.method_id_ = 1101;
                retCustomerResult.third_msg_ = SPECIFICURL_ERROR_MSG;
                IT.onPluginRetCallback(1101, retCustomerResult, IT.createSequenceId());
            }
        }
    }

    /**
     * 关闭页面
     */
    @Override
    public void onAIHelpSessionClosed() {
        // No ret_code_ is set; the close is signalled by msg_type_ 100 under method 1101.
        INTLCustomerResult retCustomerResult = new INTLCustomerResult();
        retCustomerResult.method_id_ = 1101;
        retCustomerResult.msg_type_ = MSG_TYPE_CLOSE_WINDOW;
        retCustomerResult.ret_msg_ = MSG_CLOSE_WINDOW;
        IT.onPluginRetCallback(1101, retCustomerResult, IT.createSequenceId());
    }
}
