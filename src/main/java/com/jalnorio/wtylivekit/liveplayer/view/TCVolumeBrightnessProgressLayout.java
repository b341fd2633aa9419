/*
 * Reuses TCVideoProgressLayout unchanged, with the same label, bar and one-second hide, as a
 * separate type for the brightness and volume gestures.
 */
package com.jalnorio.wtylivekit.liveplayer.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The brightness or volume shown while sliding: a label ("亮度 60%") over a bar, as
 * TCVideoProgressLayout.
 */
public class TCVolumeBrightnessProgressLayout extends TCVideoProgressLayout {

    public TCVolumeBrightnessProgressLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
