/*
 * Inflates a more-options panel and turns its controls into Callback events: the checked speed
 * radio button, the mirror switch and the hardware-decoding switch. Events are dropped while no
 * callback is set. updatePlayType shows or hides the speed row and the mirror switch, and the
 * decoding switch stays in view for every play type.
 */
package com.jalnorio.wtylivekit.liveplayer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Switch;

import com.jalnorio.wtylivekit.R;
import com.jalnorio.wtylivekit.liveplayer.SuperPlayerGlobalConfig;

/**
 * Speed choices and a mirror switch (on-demand only), and a hardware-decoding switch.
 */
public class TCVodMoreView extends LinearLayout {

    private Callback mCallback;
    /**
     * Both are kept as plain Views because only their visibility is changed after setup.
     */
    private View mLayoutSpeed, mSwitchMirror;

    public interface Callback {
        void onSpeedChange(float speedLevel);

        void onMirrorChange(boolean isMirror);

        void onHWAcceleration(boolean isAccelerate);
    }

    public TCVodMoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(0xCC000000);
        // The layout is inflated straight into this LinearLayout, so the findViewById calls below
        // find its children.
        LayoutInflater.from(context).inflate(R.layout.vod_more_view, this);
        mLayoutSpeed = findViewById(R.id.superplayer_ll_speed);
        Switch mirror = findViewById(R.id.superplayer_switch_mirror);
        mSwitchMirror = mirror;
        Switch accelerate = findViewById(R.id.superplayer_switch_accelerate);
        // The starting state is copied from the global config before the listener is attached, so
        // this setChecked never raises onHWAcceleration.
        accelerate.setChecked(SuperPlayerGlobalConfig.getInstance().enableHWAcceleration);
        // Each speed button carries its speed as its tag.
        ((RadioGroup) findViewById(R.id.superplayer_rg_speed)).setOnCheckedChangeListener((group, checkedId) -> {
            if (mCallback != null) {
                // Each tag must be a numeric string; for example a tag of "1.5" gives
                // onSpeedChange(1.5f), and anything else throws NumberFormatException.
                mCallback.onSpeedChange(Float.parseFloat((String) group.findViewById(checkedId).getTag()));
            }
        });
        mirror.setOnCheckedChangeListener((button, isChecked) -> {
            if (mCallback != null) {
                mCallback.onMirrorChange(isChecked);
            }
        });
        accelerate.setOnCheckedChangeListener((button, isChecked) -> {
            if (mCallback != null) {
                mCallback.onHWAcceleration(isChecked);
            }
        });
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    /**
     * Speed and mirror are shown for on-demand play (type 1) only.
     */
    public void updatePlayType(int playType) {
        // Any type other than 1 hides both views.
        int visibility = playType == 1 ? VISIBLE : GONE;
        mLayoutSpeed.setVisibility(visibility);
        mSwitchMirror.setVisibility(visibility);
    }
}
