// Stand-in for the LiteAV player SDK's on-demand player (HLS and MP4 files; the SDK is not part of
// this project): see TXPlayerBase.
package com.tencent.rtmp;

import android.content.Context;

public class TXVodPlayer extends TXPlayerBase {
    /** Whether the file starts over at its end. */
    public boolean loop;

    public TXVodPlayer(Context context) {
        super(context);
    }

    /**
     * The config is ignored in this stub; LiteAV applies it.
     */
    public void setConfig(TXVodPlayConfig config) {
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public int startPlay(String url) {
        return begin(url);
    }
}
