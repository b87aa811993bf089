// Stand-in for the LiteAV player SDK's live play settings (the SDK is not part of this project):
// the defaults, with nothing to set.
package com.tencent.rtmp;

public class TXLivePlayConfig {
}
