// Shared part of the stand-ins for the LiteAV player SDK's TXLivePlayer and TXVodPlayer (the SDK
// and its decoder and renderer are not part of this project): it keeps what the player is told and
// reports to its listener what a player reports for it (play begin on start and on resume, play
// end on stop; a pause reports nothing), logging one line per call.
package com.tencent.rtmp;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Surface;

abstract class TXPlayerBase {
    static final int PLAY_EVT_PLAY_BEGIN = 2004;
    static final int PLAY_EVT_PLAY_END = 2006;

    /** What the player was last told: the stream, the seek position (seconds) and its state. */
    public String url;
    public int seekTime = -1;
    public boolean playing;
    public boolean paused;

    private final Context mContext;
    private ITXLivePlayListener mListener;
    private Surface mSurface;

    TXPlayerBase(Context context) {
        mContext = context.getApplicationContext();
    }

    public void setSurface(Surface surface) {
        mSurface = surface;
    }

    public void setPlayListener(ITXLivePlayListener listener) {
        mListener = listener;
    }

    public boolean enableHardwareDecode(boolean enable) {
        log("hardware decode " + enable);
        return true;
    }

    public void seek(int time) {
        seekTime = time;
        log("seek " + time);
    }

    public void pause() {
        paused = playing;
        log("pause");
    }

    public void resume() {
        log("resume");
        if (playing && paused) {
            paused = false;
            report(PLAY_EVT_PLAY_BEGIN, "play begin");
        }
    }

    public int stopPlay(boolean clearLastFrame) {
        log("stop");
        if (playing) {
            playing = false;
            paused = false;
            report(PLAY_EVT_PLAY_END, "play end");
        }
        return 0;
    }

    int begin(String url) {
        this.url = url;
        seekTime = -1;
        playing = true;
        paused = false;
        log("play " + url + (mSurface == null ? " without a surface" : "") + " in " + mContext.getPackageName());
        report(PLAY_EVT_PLAY_BEGIN, "play begin");
        return 0;
    }

    private void log(String text) {
        Log.i(getClass().getSimpleName(), text);
    }

    private void report(int event, String message) {
        if (mListener != null) {
            Bundle param = new Bundle();
            param.putString("EVT_MSG", message);
            mListener.onPlayEvent(event, param);
        }
    }
}
