package com.fenvitix.api.push;

/**
 * @ClassName INTLPush
 *
 * 提供推送接口，主要包含以下功能。
 * 1、推送注册、设置别名
 * 2、标签管理、本地通知等。
 *
 *
 */
public class INTLPush {
    /**
     *
     * @interface setPushObserver(INTLPushObserver observer)
     * @description 设置消息推送接收回调。
     * @param observer
     * @hide_return
     */
    public static native void setPushObserver(INTLPushObserver observer);

    /**
     *
     * @interface registerPush()
     * @description 注册推送
     * @param domain
     * @param alias
     * @return void
     */
    public static native void registerPush(String domain, String alias);

    /**
     *
     * @interface unregisterPush()
     * @description 反注册推送
     * @param domain
     * @return void
     */
    public static native void unregisterPush(String domain);


    /**
     *
     * @interface addLocalNotification(String domain, INTLLocalNotification localNotification)
     * @description 添加本地通知
     * @param domain
     * @param localNotification
     * @return void
     */
    public static native void addLocalNotification(String domain, INTLLocalNotification localNotification);

    /**
     *
     * @interface clearLocalNotifications(String domain)
     * @description 清除该domain下的所有通知项
     * @param domain
     * @return void
     */
    public static native void clearLocalNotifications(String domain);


    /**
     *
     * @interface setTag(String domain, String tag)
     * @description 设置标签
     * @param domain
     * @param tag
     * @return void
     */
    public static native void setTag(String domain, String tag);


    /**
     *
     * @interface deleteTag(String domain, String tag)
     * @description 删除标签
     * @param domain
     * @param tag
     * @return void
     */
    public static native void deleteTag(String domain, String tag);
}
