/*
 * Wraps a platform SeekBar fixed at 0 to 100 inside a RelativeLayout and lays small colored
 * squares over its track, one per PointParams. Events from the inner bar are passed on to an
 * OnSeekBarChangeListener with this layout as the source, and a tap on a square reports that
 * square's index in the list. setPointList rebuilds the squares, and onLayout then moves each one
 * sideways to its progress on the track. mPointList and mPointViews therefore have to stay in step
 * by index.
 */
package com.jalnorio.wtylivekit.liveplayer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import java.util.ArrayList;
import java.util.List;

/**
 * A seek bar (0 to 100) with tappable points over it, one per key frame.
 */
public class TCPointSeekBar extends RelativeLayout {

    private SeekBar mSeekBar;
    private OnSeekBarChangeListener mListener;
    private OnSeekBarPointClickListener mPointClickListener;
    /**
     * Entry i gives the progress and color of the square held at index i of mPointViews; onLayout
     * reads both lists with the same index.
     */
    private List<PointParams> mPointList = new ArrayList<>();
    private List<View> mPointViews = new ArrayList<>();

    public interface OnSeekBarChangeListener {
        void onProgressChanged(TCPointSeekBar seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(TCPointSeekBar seekBar);

        void onStopTrackingTouch(TCPointSeekBar seekBar);
    }

    public interface OnSeekBarPointClickListener {
        void onSeekBarPointClick(View view, int pos);
    }

    public static class PointParams {
        int progress;
        int color;

        public PointParams(int progress, int color) {
            this.progress = progress;
            this.color = color;
        }
    }

    public TCPointSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSeekBar = new SeekBar(context);
        // onLayout divides by this max, so a PointParams progress counts against 100 just as the
        // bar's own progress does.
        mSeekBar.setMax(100);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(CENTER_VERTICAL);
        addView(mSeekBar, lp);
        // Each relay checks mListener when the event fires, so a listener set or cleared later
        // takes effect at once.
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (mListener != null) {
                    mListener.onProgressChanged(TCPointSeekBar.this, progress, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (mListener != null) {
                    mListener.onStartTrackingTouch(TCPointSeekBar.this);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mListener != null) {
                    mListener.onStopTrackingTouch(TCPointSeekBar.this);
                }
            }
        });
    }

    public void setProgress(int progress) {
        mSeekBar.setProgress(progress);
    }

    public int getProgress() {
        return mSeekBar.getProgress();
    }

    public int getMax() {
        return mSeekBar.getMax();
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        mListener = listener;
    }

    public void setOnPointClickListener(OnSeekBarPointClickListener listener) {
        mPointClickListener = listener;
    }

    public void setPointList(List<PointParams> pointList) {
        // The old squares are removed before the list reference is swapped, so squares never pile
        // up across calls. An empty list leaves only the bar.
        for (View v : mPointViews) {
            removeView(v);
        }
        mPointViews.clear();
        mPointList = pointList;
        // Each square is 6 dp on a side, for example 18 px at density 3.
        int size = (int) (6 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < pointList.size(); i++) {
            // The index is copied per square so each click listener reports its own position, not
            // the loop's final value.
            final int pos = i;
            View point = new View(getContext());
            point.setBackgroundColor(pointList.get(i).color);
            point.setOnClickListener(v -> {
                if (mPointClickListener != null) {
                    mPointClickListener.onSeekBarPointClick(v, pos);
                }
            });
            LayoutParams lp = new LayoutParams(size, size);
            // Only the vertical rule is set here. The horizontal place is left to onLayout, which
            // runs again because addView asks for a new layout.
            lp.addRule(CENTER_VERTICAL);
            addView(point, lp);
            mPointViews.add(point);
        }
    }

    /**
     * Moves each point over its place on the track.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The track starts after the bar's left padding and spans its width minus both paddings,
        // so the squares line up with the thumb's range and not with the padded edges.
        int trackStart = mSeekBar.getLeft() + mSeekBar.getPaddingLeft();
        int trackWidth = mSeekBar.getWidth() - mSeekBar.getPaddingLeft() - mSeekBar.getPaddingRight();
        for (int i = 0; i < mPointViews.size(); i++) {
            View point = mPointViews.get(i);
            // Worked: trackStart 40, trackWidth 500, progress 30, max 100 gives 40 + 15000 / 100 =
            // 190, minus half of an 18 px square = 181. Multiplying before dividing keeps the
            // integer result exact to the pixel.
            int x = trackStart + trackWidth * mPointList.get(i).progress / getMax() - point.getWidth() / 2;
            // Only left and right change; the top and bottom from the vertical centering that
            // super.onLayout applied are kept.
            point.layout(x, point.getTop(), x + point.getWidth(), point.getBottom());
        }
    }
}
