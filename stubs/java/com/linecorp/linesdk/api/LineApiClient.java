package com.linecorp.linesdk.api;

import android.util.Log;

/**
 * Stand-in for the LINE SDK's LineApiClient, for one LINE channel. There is no LINE server here to
 * revoke a token with, so logging out only notes it.
 */
public class LineApiClient {
    private final String channelId;

    LineApiClient(String channelId) {
        this.channelId = channelId;
    }

    public void logout() {
        Log.i("LineApiClient", "logout of channel " + channelId);
    }
}
