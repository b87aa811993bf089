/*
 * Describes one picture attached to a notice or to its content: image URL, hash, redirect URL and
 * extra data. Each field is tagged with its JSON key. It is built empty or from a JSONObject or
 * string, and the JSON forms may throw JSONException.
 */
package com.fenvitix.api.notice;

import com.fenvitix.tools.json.JsonProp;
import com.fenvitix.tools.json.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

public class INTLNoticePictureInfo extends JsonSerializable {

    @JsonProp(value="url")
    public String url_;
    @JsonProp(value="hash")
    public String hash_;
    @JsonProp(value="redirect_url")
    public String redirect_url_;
    @JsonProp(value = "extraData")
    public String extra_data_;

    public INTLNoticePictureInfo() {
        super();
    }
    public INTLNoticePictureInfo(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
    }

    public INTLNoticePictureInfo(String json) throws JSONException {
        super(json);
    }

    /**
     * This text also appears inside the list printouts of INTLNoticeInfo and INTLNoticeContent.
     */
    @Override
    public String toString() {
        return "INTLNoticePictureInfo{url_='" + this.url_ + '\'' + ", hash_='" + this.hash_ + '\'' + ", redirect_url_='" + this.redirect_url_ + '\'' + ", extra_data_='" + this.extra_data_ + '\'' + '}';
    }
}
