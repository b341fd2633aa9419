/*
 * Builds, all in code, a translucent dark box with a time label centered at the top and a
 * horizontal progress bar under it. Callers set the text and the progress and then call show,
 * which makes the box visible and arranges for it to hide itself.
 */
package com.jalnorio.wtylivekit.liveplayer.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * A label over a progress bar, shown during a gesture and hidden 1 s after the last show().
 */
public class TCVideoProgressLayout extends RelativeLayout {

    private TextView mTvTime;
    private ProgressBar mProgressBar;
    /**
     * The one runnable is kept in a field so removeCallbacks can find and cancel the pending hide.
     */
    private Runnable mHideRunnable = () -> setVisibility(GONE);

    public TCVideoProgressLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0x99000000);
        // The padding is 10 dp, and the bar is made 15 paddings, or 150 dp, wide.
        int pad = (int) (10 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        mTvTime = new TextView(context);
        // The label needs an id so the bar can be placed BELOW it.
        mTvTime.setId(generateViewId());
        mTvTime.setTextColor(Color.WHITE);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(CENTER_HORIZONTAL);
        addView(mTvTime, lp);
        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        lp = new LayoutParams(pad * 15, LayoutParams.WRAP_CONTENT);
        lp.addRule(BELOW, mTvTime.getId());
        addView(mProgressBar, lp);
    }

    public void setProgressVisibility(boolean visible) {
        mProgressBar.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setTimeText(String text) {
        mTvTime.setText(text);
    }

    /**
     * 0 to 100.
     */
    public void setProgress(int progress) {
        mProgressBar.setProgress(progress);
    }

    public void show() {
        setVisibility(VISIBLE);
        // Each show cancels the pending hide before posting a new one. Shows 400 ms apart
        // therefore keep the box visible until 1 s after the last of them.
        removeCallbacks(mHideRunnable);
        postDelayed(mHideRunnable, 1000);
    }
}
