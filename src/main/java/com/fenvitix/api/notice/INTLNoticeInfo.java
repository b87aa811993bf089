/*
 * Describes one notice: its ids, status, start, end and update times, areas, language and extra
 * data, plus lists of localized contents and pictures. Each field is tagged with the JSON key it
 * is bound to. The content and picture lists also carry a JsonList tag that names their element
 * class. Construction goes through JsonSerializable, either empty or from a JSONObject or string,
 * and the JSON forms may throw JSONException.
 */
package com.fenvitix.api.notice;

import com.fenvitix.tools.json.JsonList;
import com.fenvitix.tools.json.JsonProp;
import com.fenvitix.tools.json.JsonSerializable;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class INTLNoticeInfo extends JsonSerializable {

    @JsonProp(value="noticeID")
    public int notice_id_;
    @JsonProp(value="appID")
    public String app_id_;
    @JsonProp(value="appNoticeID")
    public String app_notice_id_;
    @JsonProp(value = "status")
    public int status_;
    @JsonProp(value = "startTime")
    public int start_time_;
    @JsonProp(value = "endTime")
    public int end_time_;
    @JsonProp(value = "updateTime")
    public int update_time_;
    @JsonProp(value = "areaList")
    public String area_list_;
    @JsonProp(value = "extraData")
    public String extra_data_;
    @JsonProp(value = "langType")
    public String lang_type_;
    /**
     * The JsonList tag names INTLNoticeContent as the element type, which nests that class's own
     * fields and pictures inside each notice.
     */
    @JsonProp(value = "contentList")
    @JsonList("INTLNoticeContent")
    public ArrayList<INTLNoticeContent> content_list_;
    @JsonProp(value = "pictureList")
    @JsonList("INTLNoticePictureInfo")
    public ArrayList<INTLNoticePictureInfo> picture_list_;

    public INTLNoticeInfo() {
        super();
    }
    public INTLNoticeInfo(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
    }

    public INTLNoticeInfo(String json) throws JSONException {
        super(json);
    }

    /**
     * ArrayList.toString calls each element's toString, so every content and picture entry is
     * printed in full inside this text.
     */
    @Override
    public String toString() {
        return "INTLNoticeInfo{notice_id_=" + this.notice_id_ +
                ", app_id_='" + this.app_id_ + '\'' +
                ", app_notice_id_='" + this.app_notice_id_ + '\'' +
                ", status_=" + this.status_ +
                ", start_time_=" + this.start_time_ +
                ", end_time_=" + this.end_time_ +
                ", update_time_=" + this.update_time_ +
                ", area_list_='" + this.area_list_ + '\'' +
                ", extra_data_='" + this.extra_data_ + '\'' +
                ", lang_type_='" + this.lang_type_ + '\'' +
                ", content_list_=" + this.content_list_ +
                ", picture_list_=" + this.picture_list_ +
                '}';
    }
}
