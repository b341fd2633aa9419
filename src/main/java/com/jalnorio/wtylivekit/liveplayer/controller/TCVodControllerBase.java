/*
 * Provides the touch and visibility logic that concrete controllers extend through onShow, onHide
 * and onSingleClick. onTouchEvent feeds every event to a GestureDetector; the first scroll of each
 * touch fixes a mode that the rest of that touch keeps, and lifting the finger after a horizontal
 * slide seeks. Player actions go through the VodController set with setVodController, which must
 * be set before any double tap, slide or seek. Subclasses supply the seek bar, replay and gesture
 * views, and slides stay off while the volume/brightness view is null.
 */
package com.jalnorio.wtylivekit.liveplayer.controller;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnorio.wtylivekit.liveplayer.utils.TCTimeUtils;
import com.jalnorio.wtylivekit.liveplayer.view.TCPointSeekBar;
import com.jalnorio.wtylivekit.liveplayer.view.TCVideoProgressLayout;
import com.jalnorio.wtylivekit.liveplayer.view.TCVideoQulity;
import com.jalnorio.wtylivekit.liveplayer.view.TCVolumeBrightnessProgressLayout;

import java.util.List;

/**
 * Shared part of the player controllers: show/hide with a 5 s auto-hide, and the gestures (tap
 * toggles, double tap plays/pauses, vertical slide sets brightness on the left half and volume on
 * the right, horizontal slide seeks in on-demand play).
 */
public abstract class TCVodControllerBase extends RelativeLayout implements TCPointSeekBar.OnSeekBarChangeListener {

    /**
     * The mode is chosen on the first scroll of a touch; 0 means not yet chosen.
     */
    private static final int SCROLL_BRIGHTNESS = 1;
    private static final int SCROLL_VOLUME = 2;
    private static final int SCROLL_PROGRESS = 3;

    protected Context mContext;
    protected LayoutInflater mLayoutInflater;
    protected InputMethodManager imm;
    protected VodController mVodController;

    protected TextView mTvCurrent, mTvDuration;
    protected TCPointSeekBar mSeekBarProgress;
    protected ProgressBar mPbLiveLoading;
    protected LinearLayout mLayoutReplay;
    protected TCVolumeBrightnessProgressLayout mGestureVolumeBrightnessProgressLayout;
    protected TCVideoProgressLayout mGestureVideoProgressLayout;
    /**
     * One Runnable instance, so removeCallbacks always finds the pending auto-hide.
     */
    protected Runnable mHideViewRunnable = this::hide;

    private boolean isShowing = true;
    /**
     * Set by subclasses. While true, taps don't toggle, double taps don't play or pause, and
     * slides are ignored.
     */
    protected boolean mLockScreen;
    /** 1 on demand, 2 live, 3 live time shift. */
    protected int mPlayType;
    protected String mTitle;
    protected List<TCVideoQulity> mVideoQualityList;
    protected TCVideoQulity mDefaultVideoQuality;
    protected boolean mFirstShowQuality;

    /**
     * Told when the answer panel opens (showController) and closes (hideController).
     */
    public static ControllerStatusListener controllerStatusListener;

    private GestureDetector mGestureDetector;
    private int mScrollMode;
    /**
     * Brightness, volume or progress as it was when the slide began; each move adds to this value,
     * not to the previous move.
     */
    private float mScrollStart;
    /**
     * The last progress a horizontal slide reached; lifting the finger seeks to it.
     */
    private int mSeekProgress;

    public interface ControllerStatusListener {
        void hideController();

        void showController();
    }

    public interface VodController {
        void onBackPress(int playMode);

        void resume();

        void pause();

        boolean isPlaying();

        void seekTo(int position);

        float getDuration();

        void onSnapshot();

        void resumeLive();

        void onQualitySelect(TCVideoQulity quality);

        void onSpeedChange(float speedLevel);

        void onMirrorChange(boolean isMirror);

        void onHWAcceleration(boolean isAccelerate);
    }

    public TCVodControllerBase(Context context) {
        super(context);
        init(context);
    }

    public TCVodControllerBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TCVodControllerBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Each touch picks its mode anew.
                mScrollMode = 0;
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                onToggleControllerView();
                // Toggling runs before the subclass hook, so onSingleClick sees the new isShowing.
                onSingleClick();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (!mLockScreen) {
                    changePlayState();
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Only a controller that has the gesture views (not the timer) takes slides.
                if (mLockScreen || e1 == null || mGestureVolumeBrightnessProgressLayout == null) {
                    return false;
                }
                onGestureScroll(e1, e2);
                return true;
            }
        });
    }

    private void onGestureScroll(MotionEvent e1, MotionEvent e2) {
        float offsetX = e2.getX() - e1.getX();
        // Sliding up raises brightness or volume; a full height slide is the whole range.
        float offsetY = (e1.getY() - e2.getY()) / getHeight();
        // Volume uses the music stream, queried on every slide whether or not the slide ends up
        // setting volume.
        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        if (mScrollMode == 0) {
            // Compares pixel distances on the first move, and ties count as vertical; e.g. dx 30
            // and dy -10 picks progress.
            if (Math.abs(offsetX) > Math.abs(e1.getY() - e2.getY())) {
                mScrollMode = SCROLL_PROGRESS;
                mScrollStart = mSeekBarProgress.getProgress();
            } else if (e1.getX() < getWidth() / 2f) {
                mScrollMode = SCROLL_BRIGHTNESS;
                // mContext must be an Activity here, otherwise the cast throws.
                float brightness = ((Activity) mContext).getWindow().getAttributes().screenBrightness;
                // A negative value means the window follows the system brightness, so the slide
                // starts from 0.5.
                mScrollStart = brightness < 0 ? 0.5f : brightness;
            } else {
                mScrollMode = SCROLL_VOLUME;
                mScrollStart = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            }
        }
        if (mScrollMode == SCROLL_PROGRESS) {
            // Only on-demand play can seek.
            if (mPlayType == 1) {
                int max = mSeekBarProgress.getMax();
                // Clamped to 0..max; e.g. max 100, start 40 and a 270 px slide on a 1080 px view
                // give 40 + 25 = 65.
                mSeekProgress = (int) Math.max(0, Math.min(max, mScrollStart + offsetX / getWidth() * max));
                onGestureVideoProgress(mSeekProgress);
            }
            // Horizontal slides never change brightness or volume, even when not seeking.
            return;
        }
        float percent;
        String label;
        if (mScrollMode == SCROLL_BRIGHTNESS) {
            Window window = ((Activity) mContext).getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            // Clamped to 0.01..1; e.g. a start of 0.5 and a slide up half the height give 1.0.
            lp.screenBrightness = Math.max(0.01f, Math.min(1f, mScrollStart + offsetY));
            window.setAttributes(lp);
            percent = lp.screenBrightness;
            label = "亮度 ";
        } else {
            // Volume moves in steps: with max 15 and start 6, a slide up 0.2 of the height gives
            // 9, shown as 60%.
            int volume = (int) Math.max(0, Math.min(maxVolume, mScrollStart + offsetY * maxVolume));
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
            percent = (float) volume / maxVolume;
            label = "音量 ";
        }
        // The same truncated percent feeds both the text and the bar.
        mGestureVolumeBrightnessProgressLayout.setTimeText(label + (int) (percent * 100) + "%");
        mGestureVolumeBrightnessProgressLayout.setProgress((int) (percent * 100));
        mGestureVolumeBrightnessProgressLayout.show();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mGestureDetector.onTouchEvent(event);
        // mScrollMode still holds the last slide's mode here, since only the next onDown resets
        // it. For example, duration 600 and progress 50 of 100 seek to 300.
        if (event.getAction() == MotionEvent.ACTION_UP && mScrollMode == SCROLL_PROGRESS && mPlayType == 1) {
            mVodController.seekTo((int) (mVodController.getDuration() * mSeekProgress / mSeekBarProgress.getMax()));
        }
        // Always consumes the touch, so the detector receives the whole sequence.
        return true;
    }

    public void setVodController(VodController vodController) {
        mVodController = vodController;
    }

    /**
     * These hooks are package-private, so subclasses must sit in this package.
     */
    abstract void onShow();

    abstract void onHide();

    abstract void onSingleClick();

    public void show() {
        isShowing = true;
        onShow();
        // Removing first restarts the 5000 ms countdown on each show.
        removeCallbacks(mHideViewRunnable);
        postDelayed(mHideViewRunnable, 5000L);
    }

    public void hide() {
        isShowing = false;
        onHide();
        // Cancels any pending auto-hide so it does not fire later.
        removeCallbacks(mHideViewRunnable);
    }

    public void release() {
        // Only the pending hide task is cancelled; the gesture detector and listeners stay.
        removeCallbacks(mHideViewRunnable);
    }

    public void updateTitle(String title) {
        mTitle = title;
    }

    public void updatePlayType(int playType) {
        mPlayType = playType;
    }

    /**
     * While locked, a tap leaves the controller as it is.
     */
    protected void onToggleControllerView() {
        if (!mLockScreen) {
            if (isShowing) {
                hide();
            } else {
                show();
            }
        }
    }

    protected void changePlayState() {
        // Decided by the VodController's isPlaying, not by any state kept here.
        if (mVodController.isPlaying()) {
            mVodController.pause();
        } else {
            mVodController.resume();
        }
    }

    protected void replay() {
        // Relies on the subclass having set mLayoutReplay.
        updateReplay(false);
        mVodController.resumeLive();
    }

    protected void updateReplay(boolean replay) {
        mLayoutReplay.setVisibility(replay ? VISIBLE : GONE);
    }

    /**
     * Shows the time and place of a seek (slide or drag) over the video.
     */
    protected void onGestureVideoProgress(int progress) {
        mSeekBarProgress.setProgress(progress);
        float duration = mVodController.getDuration();
        // Shows the target time over the total; e.g. duration 600 and progress 25 of 100 give 150
        // / 600 before formatting.
        mGestureVideoProgressLayout.setTimeText(TCTimeUtils.formattedTime((long) (duration * progress / mSeekBarProgress.getMax()))
                + " / " + TCTimeUtils.formattedTime((long) duration));
        mGestureVideoProgressLayout.setProgress(progress);
        mGestureVideoProgressLayout.show();
    }

    @Override
    public void onProgressChanged(TCPointSeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags in on-demand play update the overlay.
        if (fromUser && mPlayType == 1) {
            onGestureVideoProgress(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(TCPointSeekBar seekBar) {
        // No auto-hide while the thumb is held.
        removeCallbacks(mHideViewRunnable);
    }

    @Override
    public void onStopTrackingTouch(TCPointSeekBar seekBar) {
        if (mPlayType == 1) {
            // Outside on-demand play the seek is dropped, but the auto-hide is posted again either
            // way.
            mVodController.seekTo((int) (mVodController.getDuration() * seekBar.getProgress() / seekBar.getMax()));
        }
        postDelayed(mHideViewRunnable, 5000L);
    }
}
