/*
 * Plain holder whose public fields stay null until a caller sets them.
 */
package com.jalnorio.wtylivekit.liveplayer;

/**
 * The streams of one live room, filled by TCVodPPTUrlModel.
 */
public class SuperPlayerModel {
    public String videoURL;     // 摄像头画面
    public String screenURL;    // 屏幕画面
    public String title;
}
