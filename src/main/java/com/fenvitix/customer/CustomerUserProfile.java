/*
 * Holds the player data passed to the AIHelp help center, serialised to JSON through
 * JsonSerializable with each JsonProp name matching its field.
 */
package com.fenvitix.customer;

import com.fenvitix.tools.json.JsonProp;
import com.fenvitix.tools.json.JsonSerializable;

public class CustomerUserProfile extends JsonSerializable{
    @JsonProp("openId")
    public String openId;

    /**
     * Reset to an empty string each time CustomerAIHelp saves a profile.
     */
    @JsonProp("data")
    public String data;

    @JsonProp("sign")
    public String sign;

    @JsonProp("langType")
    public String langType;

    @JsonProp("nickName")
    public String nickName;

    @JsonProp("gameLevel")
    public String gameLevel;

    @JsonProp("pictureUrl")
    public String pictureUrl;

    @JsonProp("areaId")
    public String areaId;

    @JsonProp("zoneId")
    public String zoneId;

    @JsonProp("serverId")
    public String serverId;

    @JsonProp("region")
    public String region;

    @JsonProp("roleId")
    public String roleId;

    /**
     * Also sent as the AIHelp user tags.
     */
    @JsonProp("customParam1")
    public String customParam1;

    @JsonProp("customParam2")
    public String customParam2;

    @JsonProp("customParam3")
    public String customParam3;

    @JsonProp("customParam4")
    public String customParam4;

    @JsonProp("customParam5")
    public String customParam5;
}
