/*
 * Serializable local notification whose public fields map through @JsonProp to camelCase JSON
 * keys, each matching its field name without the trailing underscore. It is built empty or parsed
 * from a JSON string, and toString renders it back as JSON.
 */
package com.fenvitix.api.push;

import com.fenvitix.tools.json.JsonProp;
import com.fenvitix.tools.json.JsonSerializable;

import org.json.JSONException;

/**
 * A local notification as the game describes it; fireTime is in seconds since the epoch.
 */
public class INTLLocalNotification extends JsonSerializable {
    @JsonProp(value = "notificationID")
    public int notificationID_;
    @JsonProp(value = "fireTime")
    public long fireTime_;
    @JsonProp(value = "title")
    public String title_;
    @JsonProp(value = "content")
    public String content_;
    @JsonProp(value = "tickerText")
    public String tickerText_;
    @JsonProp(value = "smallIcon")
    public String smallIcon_;
    /**
     * soundEnabled_, vibrate_ and lights_ are declared int, not boolean, so callers set numbers
     * rather than true or false.
     */
    @JsonProp(value = "soundEnabled")
    public int soundEnabled_;
    @JsonProp(value = "ringUri")
    public String ringUri_;
    @JsonProp(value = "vibrate")
    public int vibrate_;
    @JsonProp(value = "lights")
    public int lights_;
    @JsonProp(value = "actionType")
    public int actionType_;
    @JsonProp(value = "actionParameter")
    public String actionParameter_;

    public INTLLocalNotification() {
        super();
    }

    public INTLLocalNotification(String json) throws JSONException {
        super(json);
    }

    @Override
    public String toString() {
        return toJSONString();
    }
}
