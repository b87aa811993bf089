/*
 * Holds one notice's localized content: title, body, language, update time, extra data and
 * pictures. Each field is tagged with its JSON key. The constructors pass nothing, a JSONObject or
 * a string to JsonSerializable, and the JSON ones may throw JSONException.
 */
package com.fenvitix.api.notice;

import com.fenvitix.tools.json.JsonList;
import com.fenvitix.tools.json.JsonProp;
import com.fenvitix.tools.json.JsonSerializable;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class INTLNoticeContent extends JsonSerializable {

    @JsonProp(value="contentID")
    public int content_id_;
    @JsonProp(value="title")
    public String title_;
    @JsonProp(value="content")
    public String content_;
    @JsonProp(value = "updateTime")
    public int update_time_;
    @JsonProp(value = "language")
    public String lang_type_;
    /**
     * The JsonList tag names INTLNoticePictureInfo as the element type of this list.
     */
    @JsonProp(value = "pictureList")
    @JsonList("INTLNoticePictureInfo")
    public ArrayList<INTLNoticePictureInfo> picture_list_;
    @JsonProp(value = "extraData")
    public String extra_data_;
    @JsonProp(value = "appContentID")
    public String app_content_id_;

    public INTLNoticeContent() {
        super();
    }
    public INTLNoticeContent(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
    }

    public INTLNoticeContent(String json) throws JSONException {
        super(json);
    }

    /**
     * app_content_id_ is left out, and every value, numbers included, is wrapped in quotes.
     */
    @Override
    public String toString() {
        return "INTLNoticeContent{contentID='" + this.content_id_ + '\'' + ", title='" + this.title_ + '\'' + ", content='" + this.content_ + '\'' + ", language='" + this.lang_type_ + '\'' + ", updateTime='" + this.update_time_ + '\'' + ", extraData='" + this.extra_data_ + '\'' + ", pictureList='" + this.picture_list_ + '\'' + '}';
    }
}
