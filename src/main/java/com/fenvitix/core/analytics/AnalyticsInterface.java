package com.fenvitix.core.analytics;

import com.fenvitix.api.auth.INTLAuthResult;

import java.util.HashMap;

/**
 * An analytics channel plug-in, made by the core by class name: init() starts the channel's SDK,
 * then the core hands it the game's events, revenue and the player's login and logout.
 */
public interface AnalyticsInterface {
    /**
     * Starts the channel's SDK; events, revenue and login calls are meant to follow it.
     */
    void init();

    void reportEvent(String channel, String eventName, HashMap<String, String> params, String extraParams);

    void reportRevenue(String channel, String sku, String currency, String priceString, HashMap<String, String> params, String extraParams);

    /**
     * Login and logout arrive here as notices; the plug-in only reacts to them.
     */
    void onLoginNotify(INTLAuthResult authResult);

    void onLogoutNotify();
}
