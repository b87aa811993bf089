/*
 * Declares the analytics module's entry points as static native methods with no Java state. These
 * cover crash data, events and revenue, step funnels, session performance, device level, IDs,
 * network probing and TAP experiments. Under JNI, calling any of them before a native library that
 * provides it is loaded throws UnsatisfiedLinkError. INTLSDK.initialize is where INTLCore gets
 * loaded.
 */
package com.fenvitix.api.analytics;

import java.util.HashMap;

public class INTLAnalytics {
    public static native void init();

    public static native void setCrashObserver(INTLCrashObserver observer);

    public static native void setCrashUserValue(String key, String value);

    public static native void setCrashUserId(String uid);

    public static native void logCrashInfo(int logLevelValue, final String what, final String details);

    /**
     * The map, the extra string and the package ID are passed to native code unchanged.
     */
    public static native void reportEvent(String key, HashMap<String, String> customAttributes, String extraParams, String extraPackageId);

    public static native void reportPayStep(int step, String step_name, boolean result, int error_code, String error_msg);

    public static native void reportLoginStep(int step, String login_type, boolean result, int error_code, String error_msg);

    public static native void reportCustomEventStep(String step_grouping, int step, String step_name, boolean result, int error_code, String error_msg);

    /**
     * The length is passed separately from the array, so native code gets both values.
     */
    public static native void reportBinary(String key, byte[] binaryData, int binaryLen, String esntialAttributes);

    /**
     * Currency and price arrive as strings, and the price has the same shape as reportRevenue's
     * priceString in the Firebase adapter.
     */
    public static native void reportRevenue(String productId, HashMap<String, String> customAttributes, String currencyCode, String unitPrice, String productIdentifier, String extraParams);

    public static native void flushINTLEvents();

    public static native void SetCollectionStop(boolean collectionStop);

    /**
     * Frame time is a float and latency below is an int, each posted to the current session.
     */
    public static native void PostFrameTimeInSession(float frameTime);

    public static native void PostNetworkLatencyInSession(int latency);

    /**
     * Pairs with markAPASSessionClosed, which takes no trace ID.
     */
    public static native void markAPASSessionLoad(String traceId, String datas);

    public static native void markAPASSessionClosed();

    public static native void setAPASSessionExtraParam(String extraParam);

    public static native void setDeviceLevel(int level);

    /**
     * getDeviceLevel returns a value directly. queryDeviceLevel returns nothing, so its result can
     * only come back through the observer set with setDeviceLevelObserver.
     */
    public static native int getDeviceLevel();

    public static native void queryDeviceLevel();

    public static native void setDeviceLevelObserver(INTLDeviceLevelObserver observer);

    public static native String getInstanceID(String traceId);

    public static native String getInstallationID(String traceId);

    public static native void reportException(int logLevelValue, String name, String reason, String lineOfCode, HashMap<String, String> stackTrace);

    public static native String attachmentMessageForException();

    public static native void setDeviceInfoModuleEnabled(boolean enable);
    /**
     * Pairs with stopTraceRoute, which returns a string.
     */
    public static native void startTraceRoute(final String traceRouteModuleName);

    public static native void onMNADetectMultPacketUdpPingResult(final String unused_moduleName, final  String json_distancePingResults);

    public static native  String stopTraceRoute();

    /**
     * The sync variant returns its result as a string. The async one returns nothing and takes a
     * destination domain as well.
     */
    public static native String syncGetTheBestIPGroup(String main_serviceDomain,int timeout, int ping_count , int dns_network_type);

    public static native void asyncGetTheBestIPGroup(String main_serviceDomain,String dst_serviceDomain, int timeout, int ping_count , int dns_network_type);

    public static native int testJudgeCustomDeviceLevel(String paramValue);

    /**
     * Query TAP by layer guid
     * @param layerCode: 流量层layerCode or guid
     * @param queryGrayExp: 是否查询灰度实验
     *
     * */
    public static native INTLTabExpInfo tabGetExpInfoByLayerCode(String layerCode, boolean queryGrayExp);

    /**
     * Query TAP by experiment name
     * @param expName: Tab实验名
     * @param queryGrayExp: 是否查询灰度实验
     * */
    public static native INTLTabExpInfo tabGetExpInfoByName(String expName, boolean queryGrayExp);

    /**
     * 切换TAP使用的用户标识
     * @param accountId: 传入你的用户信息，例如：用户id
     *
     * */
    public static native void tabSwitchGuid(String accountId);


    /**初始化 TAP功能
     * @param appChannel: 应用商店iOS App Store / Google Play
     * @param tapConfigModule: TAP config 请求tabInfo需要用到
     * @param byPassBuffer: 开发测试选项
     * @param byPassSync: 开发测试选项
     */
    public static native void tabInit(String appChannel,
                                      String tapConfigModule,
                                      boolean byPassBuffer,
                                      boolean byPassSync);

    /**开始 TAP功能
     */
    public static native void tabStart();

    /**刷新 TAP功能
     */
    public static native  void tabRefresh();
}
