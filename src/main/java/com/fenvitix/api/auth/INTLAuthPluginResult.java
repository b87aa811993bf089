package com.fenvitix.api.auth;

import com.fenvitix.api.INTLResult;
import com.fenvitix.tools.json.JsonProp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A channel plug-in's sign-in answer to the core: which channel, and the channel's own login data
 * (tokens, as JSON) that the core turns into the player's login.
 */
public class INTLAuthPluginResult extends INTLResult {
    @JsonProp(value = "channel")
    public String channel_;
    /**
     * The JSON key is "channelid", without an underscore.
     */
    @JsonProp(value = "channelid")
    public int channelid_;
    @JsonProp(value = "plugin_data")
    public String plugin_data_;

    /**
     * Only the method id is set; ret_code_ stays 0 until assigned.
     */
    public INTLAuthPluginResult(int methodId) {
        this.method_id_ = methodId;
    }

    public INTLAuthPluginResult(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
    }
}
