// Stand-in for the LiteAV player SDK's on-demand play settings (the SDK is not part of this
// project): the defaults, with nothing to set.
package com.tencent.rtmp;

public class TXVodPlayConfig {
}
