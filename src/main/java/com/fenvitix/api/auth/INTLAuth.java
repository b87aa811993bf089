package com.fenvitix.api.auth;

import com.fenvitix.api.extend.INTLExtendCallback;

/**
 * @class INTLAuth
 * @brief Auth API
 */
public class INTLAuth {

    /**
     * @brief Set auth observer
     * @param observer auth observer
     */
    public static native void setAuthObserver(INTLAuthObserver observer);

    /**
     * @brief Check user session
     */
    public static native void autoLogin();

    /**
     * @brief Login
     * @param method login method
     * @param extendJson Json string
     */
    public static native void login(String method, String extendJson, String pfKey);

    /**
     * @brief login with mapped channel
     * @param originMethod the logged in channel.
     *  For example: Google, TikTok, Facebook, Guest, Device, Email, Apple, etc.
     * @param openId open id
     * @param authToken auth token
     */
    public static native void loginWithMappedChannel(String originMethod, String openId, String authToken);

    /**
     * @brief Build the channel map from the logged in channel
     */
    public static native void buildMapWithLoggedInChannel();

    /**
     * @brief login with verification
     * @param channel channel type, detailed description on INTLChannelType.java
     * @param confirmCode confirm code
     */
    public static native void loginWithConfirmCode(int channel, String confirmCode);

    /**
     * @param isManual
     * @brief Switch user
     */
    public static native void switchUser(boolean isManual);

    /**
     * @brief Logout
     * @param channel channel
     * @param isChannelLogout whether to log out of the channel as well
     */
    public static native void logout(String channel, boolean isChannelLogout);

    /**
     * @brief Remove all local data which was saved when login the game on current device.
     */
    public static native void resetGuest();

    /**
     * @brief Bind user
     * @param cmd command
     * @param extendJson Json string
     */
    public static native void bind(String cmd, String extendJson, String pfKey);

    /**
     * @brief Unbind user.
     * @param channel channel type, detailed description on INTLChannelType.java
     * @param channelInfo channel info
     * @param extendJson Json string
     */
    public static native void unbind(int channel, String channelInfo, String extendJson);
    /**
     * @brief Query bound user
     */
    public static native void queryBindInfo();
    /**
     * @brief Query user info
     */
    public static native void queryUserInfo();
    /**
     * @brief Query id token
     */
    public static native void queryIdToken();

    /**
     * @brief Generate transfer code
     * @param extendJson Json string
     */
    public static native void generateTransferCode(String extendJson);

    /**
     * @brief Transfer account
     * @param transferCode transfer code
     * @param extendJson Json string
     */
    public static native void transferAccount(String transferCode, String extendJson);

    /**
     * @brief Revoke channel token
     */
    public static native void revokeChannelToken();

    /**
     * @brief Query transfer code
     */
    public static native void queryTransferCode();

    /**
     * @brief read local uid
     * @return uid
     */
    public static native String getSeUUID();
    /**
     * Returns the local user id as a native long rather than a string; the conversion and the
     * value on an absent id are decided on the native side.
     */
    public static native long getSeNativeUserId();
    /**
     * @brief read local uid,Return null if not available
     * @return uid or null string
     */
    public static native String getSeUUIDorNull();
    /**
     * @brief is local UUID already logged in or created
     * @return true if already logged in or created
     */
    public static native boolean isSeUUIDLoggedIn();
    /**
     * @brief reset local uid login
     */
    public static native void resetSeUUIDLogin();
    /**
     * Resets the local uid itself, unlike resetSeUUIDLogin above, which only resets its logged-in
     * state.
     */
    public static native void resetSeUUID();
    /**
     * Reads a cached session id synchronously; getSeNativeSessionId is the callback-based form.
     */
    public static native String getSeCachedNativeSessionId();
    /**
     * @param uid uid
     * @param callback user info callback
     */
    public static native void getSeUserInfo(String appId, String uid, INTLExtendCallback.SeUserInfoCallback callback);
    /**
     * @brief read session Id
     */
    public static native void getSeNativeSessionId(String appId, String uid, INTLExtendCallback.SeSessionIdCallback callback);
    /**
     * @brief get native token
     * @param callback native token callback
     */
    public static native void getSeNativeToken(String appId, String uid, INTLExtendCallback.SeTokenCallback callback);
    /**
     * Clears cached Se data held on the native side.
     */
    public static native void clearSeCache();
    /**
     * Result is delivered through the callback, not a return value, so callers must not expect the
     * world to exist when this returns.
     */
    public static native void createSeWorld(String appId, String worldName, INTLExtendCallback.SeCreateWorldCallback callback);
    /**
     * @param callback backup token callback
     */
    public static native void getSeBackupToken(String appId, String uid, String session, INTLExtendCallback.SeTokenCallback callback);
    /**
     * Pushes a new open session id for the given app into the native layer; nothing is returned to
     * confirm it.
     */
    public static native void updateSeSession(String appId, String openSessionId);
    /**
     * @brief query user name status
     * @param userName the user's name which be going to updated
     */
    public static native void queryUserNameStatus(String userName);
    /**
     * @brief modify user info
     * @param channel
     * @param channelUid
     * @param userName
     * @param gender
     * @param birthdate
     */
    public static native void setAccountInfo(String channel, int channelUid, String userName, int gender, String birthdate);
    /**
     * @brief launch user account center
     * @param loadingMode loading mode
     * @param extendJson extra data
     */
    public static native void launchAccountUI(int loadingMode, String extendJson);

    /**
     * @brief query account profile
     */
    public static native void queryAccountProfile();

    /**
     * @brief modify account
     * @param channelId to be channelId
     * @param channelUid to be channelUid
     * @param userName  to be userName
     * @param pfKey to be pfKey
     * @param extendJson extra data
     * @param legalDocVersion legal document version
     */
    public static native void modifyAccount(int channelId, String channelUid, String token, int gender,
                                            String birthday, String userName, String pf, int jumpFlag, String pfKey, String extendJson,
                                            String legalDocVersion);

    /**
     * @brief query the INTL account legal docment accepted version
     */
    public static native void queryLegalDocumentsAcceptedVersion();

    /**
     * @brief modify the INTL account legal docment accepted version
     * @param version to be modify
     */
    public static native void modifyLegalDocumentsAcceptedVersion(String version);

    /**
     * Unlike bind, channel and channelUid are ints here, while other calls pass channelUid as a
     * String; callers must convert accordingly.
     */
    public static native void queryCanBind(int bind_cmd, int channel, int channelUid, String channelInfo, String pfKey, String extendJson);

    /**
     * @brief register INTL account
     * @param account regiseter email address
     * @param password password
     * @param channel channel id, see INTLChannelType
     * @param channelUid channel uid
     * @param verificationCode verification code
     * @param birthdayInfo birthday info
     * @param extendJson Json string
     */
    public static native void register(String account, String password, int channel, String channelUid, String verificationCode, INTLAccountProfile birthdayInfo, String extendJson);

    /**
     * @brief modify account profile
     * @param profile account profile
     */
    public static native void modifyProfile(INTLAccountProfile profile);

    /**
     * @brief Query account
     * @param account account
     * @param channel channel type, detailed description on INTLChannelType.java
     * @param channelUid channel uid
     * @param pfKey pfKey
     */
    public static native void queryRegisterStatus(String account, int channel, String channelUid, String pfKey);
    /**
     * @brief Password reset
     * @param channel channel type, detailed description on INTLChannelType.java
     * @param account account
     * @param password password
     * @param newPassword newpassword
     * @param verificationCode verification code
     * @param channelUid channel uid
     * @param pfKey pfKey
     * @param extendJson Json string
     */
    public static native void resetPassword(int channel, String account, String password, String newPassword, int verificationCode, String channelUid, String pfKey, String extendJson);

    /**
     * @brief Query data protection acceptance
     */
    public static native void queryDataProtectionAcceptance();
    /**
     * @brief Modify data protection acceptance
     */
    public static native void modifyDataProtectionAcceptance(String version, String extendJson);

    /**
     * @brief Get auth result
     */
    public static native INTLAuthResult getAuthResult();

    /**
     * @brief Request verification code
     * @param account account
     * @param codeType code type
     * @param channel channel type, detailed description on INTLChannelType.java
     * @param channelUid channel uid
     * @param pfKey pfKey
     */
    public static native void requestVerifyCode(String account, int codeType, int channel, String channelUid, String pfKey);

    /**
     * @brief query whether the email is received
     * @param email user's email
     */
    public static native void queryIsReceiveEmail(String email, int channel, String channelUid, String pfKey);

    /**
     * @brief quey the verify_code status
     * @param email user's email
     * @param codeType the type of email purpose.
     * @param verify_code got from the email
     * @param pfKey pfKey
     */
    public static native void queryVerifyCodeStatus(String email, int codeType, String verify_code, int channel, String channelUid, String pfKey);
    /**
     * @brief cancel account deletion
     */
    public static native void cancelAccountDeletion();
    /**
     * @param packageName the channel app's package name
     * @return Single-user certification timeout
     */
    public static native int getPluginAuthOverTime(String packageName, int defaultValue);
    /**
     * @brief Multi-user certification timeout
     * @return Multi-user certification timeout
     */
    public static native int getPluginAppAuthOverTime();
    /**
     * @param pfKey pfKey
     * @return web authentication timeout
     */
    public static native int getPluginWebAuthOverTime(int pfKey);
    /**
     * @brief Get id token result
     * @return id token result
     */
    public static native String getIdTokenResult();
}
