// Stand-in for the Tencent LiteAV SDK: event codes.
package com.tencent.rtmp;

public class TXLiveConstants {

    public static final int PLAY_EVT_PLAY_BEGIN = 2004;
}
