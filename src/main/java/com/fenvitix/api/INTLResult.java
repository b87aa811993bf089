/*
 * Result carrier whose public fields map, through @JsonProp, to snake_case JSON keys that the
 * JsonSerializable base reads and writes. The numeric constructors chain: each longer one
 * delegates to a shorter one and sets one more field. Fields not given keep their Java defaults of
 * 0 or null, and toString renders the JSON form.
 */
package com.fenvitix.api;

import com.fenvitix.tools.json.JsonProp;
import com.fenvitix.tools.json.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The result a plug-in hands back to the core: which method it answers, the SDK's return code and
 * message, and the third-party SDK's own code and message.
 */
public class INTLResult extends JsonSerializable {
    @JsonProp(value = "method_id")
    public int method_id_;
    @JsonProp(value = "ret_code")
    public int ret_code_;
    @JsonProp(value = "ret_msg")
    public String ret_msg_;
    @JsonProp(value = "third_code")
    public int third_code_;
    @JsonProp(value = "third_msg")
    public String third_msg_;
    @JsonProp(value = "extra_json")
    public String extra_json_;

    public INTLResult() {
        super();
    }

    /**
     * method_id_ is not set here and stays 0.
     */
    public INTLResult(int retCode, int thirdCode, String thirdMsg) {
        this.ret_code_ = retCode;
        this.third_code_ = thirdCode;
        this.third_msg_ = thirdMsg;
    }

    public INTLResult(int methodId, int retCode) {
        this.method_id_ = methodId;
        this.ret_code_ = retCode;
    }

    public INTLResult(int methodId, int retCode, int thirdCode) {
        this(methodId, retCode);
        this.third_code_ = thirdCode;
    }

    public INTLResult(int methodId, int retCode, int thirdCode, String thirdMsg) {
        this(methodId, retCode, thirdCode);
        this.third_msg_ = thirdMsg;
    }

    /**
     * For (m, r, msg, t, tmsg) the chain runs through (m, r, t, tmsg), then (m, r, t), then (m,
     * r), and ret_msg_ is set last.
     */
    public INTLResult(int methodId, int retCode, String retMsg, int thirdCode, String thirdMsg) {
        this(methodId, retCode, thirdCode, thirdMsg);
        this.ret_msg_ = retMsg;
    }

    public INTLResult(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
    }

    public INTLResult(String json) throws JSONException {
        super(json);
    }

    @Override
    public String toString() {
        return toJSONString();
    }
}
