/*
 * Plain mutable holder of one quality choice, read by TCVodQualityView.
 */
package com.jalnorio.wtylivekit.liveplayer.view;

/**
 * A video quality: name identifies it, title is shown.
 */
public class TCVideoQulity {
    public String name;
    public String title;
}
