// Stand-in for the LiteAV player SDK's listener (the SDK is not part of this project): what a
// player reports to while it plays.
package com.tencent.rtmp;

import android.os.Bundle;

public interface ITXLivePlayListener {
    void onPlayEvent(int event, Bundle param);

    void onNetStatus(Bundle status);
}
