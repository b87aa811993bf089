package com.fenvitix.core.auth;

import com.fenvitix.api.INTLBaseParams;

/**
 * A sign-in channel that can sign the player in again without asking, from the session it kept.
 */
public interface AutoLoginInterface {

    /**
     * 自动登录
     * @param params 登录参数
     * @param permissions 权限
     */
    void autoLogin(INTLBaseParams params, String permissions);
}
