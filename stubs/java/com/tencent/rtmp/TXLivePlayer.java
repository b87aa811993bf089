// Stand-in for the LiteAV player SDK's live player (RTMP and FLV streams; the SDK is not part of
// this project): see TXPlayerBase.
package com.tencent.rtmp;

import android.content.Context;

public class TXLivePlayer extends TXPlayerBase {
    public static final int PLAY_TYPE_LIVE_RTMP = 0;
    public static final int PLAY_TYPE_LIVE_FLV = 1;

    /** The stream type of the last startPlay. */
    public int playType = -1;

    public TXLivePlayer(Context context) {
        super(context);
    }

    /**
     * The config is ignored in this stub; LiteAV applies it.
     */
    public void setConfig(TXLivePlayConfig config) {
    }

    public int startPlay(String url, int playType) {
        this.playType = playType;
        return begin(url);
    }
}
