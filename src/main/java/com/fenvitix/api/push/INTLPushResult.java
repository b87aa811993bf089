package com.fenvitix.api.push;

import com.fenvitix.api.INTLResult;
import com.fenvitix.tools.json.JsonProp;

/**
 * A push event or push call result for the core: the notification's JSON and its INTLPushType.
 */
public class INTLPushResult extends INTLResult {
    @JsonProp(value = "notification")
    public String notification_;
    /**
     * Holds an INTLPushType value and stays 0, meaning no type, until set.
     */
    @JsonProp(value = "type")
    public int type_;

    public INTLPushResult(int retCode) {
        this.ret_code_ = retCode;
    }
}
