/*
 * Adds nothing to INTLResult; it gives friend answers their own type, built empty or parsed from a
 * JSONObject.
 */
package com.fenvitix.api.friend;

import com.fenvitix.api.INTLResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A friend channel's answer to the core.
 */
public class INTLFriendResult extends INTLResult {
    public INTLFriendResult() {
        super();
    }

    public INTLFriendResult(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
    }
}
