package com.fenvitix.api.auth;

import com.fenvitix.tools.json.JsonSerializable;

/**
 * Account profile the game hands to the native core.
 */
public class INTLAccountProfile extends JsonSerializable {
}
