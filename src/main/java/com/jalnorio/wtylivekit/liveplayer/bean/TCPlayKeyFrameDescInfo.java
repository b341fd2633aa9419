/*
 * Pairs a float time with text, both public and unchecked.
 */
package com.jalnorio.wtylivekit.liveplayer.bean;

import java.io.Serializable;

/**
 * 关键帧打点信息
 */
public class TCPlayKeyFrameDescInfo implements Serializable {

    public float time;
    public String content;
}
