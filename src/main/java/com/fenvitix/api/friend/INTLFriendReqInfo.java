/*
 * Serializable share or message request whose public fields map through @JsonProp to JSON keys. It
 * is built empty or from a JSONObject, and toString renders it as JSON.
 */
package com.fenvitix.api.friend;

import com.fenvitix.tools.json.JsonProp;
import com.fenvitix.tools.json.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What a share or message carries; type_ is 10000 text, 10001 link, 10002 image, 10003 invite,
 * 10004 video.
 */
public class INTLFriendReqInfo extends JsonSerializable {
    @JsonProp("type")
    public int type_;
    @JsonProp("title")
    public String title_;
    /**
     * The JSON key is "desc", not the field's name, so renaming the field leaves the key
     * unchanged.
     */
    @JsonProp("desc")
    public String description_;
    @JsonProp("link")
    public String link_;
    @JsonProp("image_path")
    public String image_path_;
    @JsonProp("media_path")
    public String media_path_;
    @JsonProp("extra_json")
    public String extra_json_;

    public INTLFriendReqInfo() {
        super();
    }

    public INTLFriendReqInfo(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
    }

    @Override
    public String toString() {
        return toJSONString();
    }
}
