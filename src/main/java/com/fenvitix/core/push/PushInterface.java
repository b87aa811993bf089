/*
 * Declares the push-service operations: registering and unregistering an account for push, setting
 * and deleting tags, and adding or clearing local notifications. Each takes INTLBaseParams.
 */
package com.fenvitix.core.push;

import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.api.push.INTLLocalNotification;

public interface PushInterface {

    /**
     * 注册推送
     */
    void registerPush(INTLBaseParams param, String account);
    /**
     * 解除注册推送
     */
    void unregisterPush(INTLBaseParams param);

    /**
     * 设置 tag（标签）
     */
    void setTag(INTLBaseParams param, String tag);

    /**
     * 删除tag(标签)
     */
    void deleteTag(INTLBaseParams param, String tag);
    
    /**
     * 添加本地通知
     */
    void addLocalNotification(INTLBaseParams param, INTLLocalNotification notification);

    /**
     * 删除所有本地通知
     */
    void clearLocalNotifications(INTLBaseParams param);
}
