/*
 * Carries the outcome of an auth call, and INTLAuth.getAuthResult returns this type. It extends
 * INTLResult with account fields, each tagged with the JSON key it is bound to. Every constructor
 * only passes its arguments on to INTLResult: method id and codes, optional messages, or JSON
 * input. So how a result gets filled is decided in that superclass. toString prints a subset of
 * the fields.
 */
package com.fenvitix.api.auth;

import com.fenvitix.api.INTLResult;
import com.fenvitix.tools.json.JsonProp;

import org.json.JSONException;
import org.json.JSONObject;

public class INTLAuthResult extends INTLResult {
    public INTLAuthResult() {
        super();
    }

    public INTLAuthResult(int methodId, int retCode) {
        super(methodId, retCode);
    }

    public INTLAuthResult(int methodId, int retCode, int thirdCode) {
        super(methodId, retCode, thirdCode);
    }

    public INTLAuthResult(int methodId, int retCode, String retMsg, int thirdCode, String thirdMsg) {
        super(methodId, retCode, retMsg, thirdCode, thirdMsg);
    }

    public INTLAuthResult(int methodId, int retCode, int thirdCode, String thirdMsg) {
        super(methodId, retCode, thirdCode, thirdMsg);
    }

    /**
     * Both JSON constructors declare the JSONException from INTLResult, so callers must handle it.
     */
    public INTLAuthResult(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
    }

    public INTLAuthResult(String json) throws JSONException {
        super(json);
    }

    @JsonProp(value="first_login")
    public int first_login_;
    /**
     * The JSON key is need_name_auth, not real_name_auth, so match payloads by the annotation
     * value and not by the field name.
     */
    @JsonProp(value="need_name_auth")
    public boolean real_name_auth_;
    @JsonProp(value="legal_doc")
    public String legal_doc_;
    @JsonProp(value="channel_info")
    public String channel_info_;
    @JsonProp(value="channel")
    public String channel_;
    @JsonProp(value="openid")
    public String openid_;
    /**
     * Bound to the key uid, which is a separate value from openid_ above despite this field's
     * name.
     */
    @JsonProp(value="uid")
    public String channelOpenID;
    @JsonProp(value="channelid")
    public int channelid_;
    @JsonProp(value="bind_list")
    public String bind_list_;
    @JsonProp(value="reg_channel_dis")
    public String reg_channel_dis_;
    @JsonProp(value="pf_key")
    public String pf_key_;
    @JsonProp(value="pf")
    public String pf_;
    @JsonProp(value="picture_url")
    public String picture_url_;
    @JsonProp(value="birthday")
    public String birthday_;
    @JsonProp(value="gender")
    public int gender_;
    @JsonProp(value="user_name")
    public String user_name_;
    @JsonProp(value="token_expire_time")
    public long token_expire_time_;
    @JsonProp(value="token")
    public String token_;
    @JsonProp(value="transfer_code")
    public String transfer_code_;
    @JsonProp(value="transfer_code_expire_time")
    public long transfer_code_expire_time_;
    @JsonProp(value = "health_game_ext")
    public String healthGameExt;
    @JsonProp(value = "confirm_code")
    public String confirm_code_;
    @JsonProp(value = "confirm_code_expireTime")
    public long confirm_code_expire_time_;
    /**
     * Bound to the key seq.
     */
    @JsonProp(value="seq")
    public String seqID;
    @JsonProp(value = "del_account_status")
    public int del_account_status_;
    /**
     * The label reads INTLLoginRet rather than the class name. The uid, bind_list,
     * health_game_ext, confirm_code, confirm_code_expireTime and seq fields are left out. Numeric
     * values such as del_account_status and transfer_code_expire_time are wrapped in quotes like
     * strings.
     */
    @Override
    public String toString() {
        return "INTLLoginRet{openID='" + this.openid_ + '\'' + ", token='" + this.token_ + '\'' + ", tokenExpire=" + this.token_expire_time_ + ", firstLogin=" + this.first_login_ + ", regChannelDis='" + this.reg_channel_dis_ + '\'' + ", userName='" + this.user_name_ + '\'' + ", gender=" + this.gender_ + ", birthdate='" + this.birthday_ + '\'' + ", pictureUrl='" + this.picture_url_ + '\'' + ", pf='" + this.pf_ + '\'' + ", pfKey='" + this.pf_key_ + '\'' + ", realNameAuth=" + this.real_name_auth_ + ", channelID=" + this.channelid_ + ", channel='" + this.channel_ + '\'' + ", channelInfo='" + this.channel_info_ + '\'' + ", legalDoc='" + this.legal_doc_ + '\'' + ", del_account_status='" + this.del_account_status_ + '\'' + ", transferCode='" + this.transfer_code_ + '\'' + ", transferCodeExpireTime='" + this.transfer_code_expire_time_ + '\'' + '}';
    }
}
