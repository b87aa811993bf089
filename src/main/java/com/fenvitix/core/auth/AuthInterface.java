package com.fenvitix.core.auth;

import com.fenvitix.api.INTLBaseParams;

/**
 * Contract each sign-in platform implements; LOGIN_TYPE_UNDEFINE (-1) marks an unknown platform.
 */
public interface AuthInterface {

    /**
     * 登陆超时时间
     */
    int getAuthOverTime();

    /**
     * 登录
     * @param params 登录参数
     * @param platform 平台
     */
    void login(INTLBaseParams params, String platform);

    /**
     * 登出
     */
    void logout(INTLBaseParams params);

    /**
     * 平台未知
     */
    int LOGIN_TYPE_UNDEFINE = -1;
}
