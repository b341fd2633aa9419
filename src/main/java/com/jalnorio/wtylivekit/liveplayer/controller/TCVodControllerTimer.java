/*
 * Shows a clock in four text fields (hours, minutes, tens of seconds, seconds) that ticks once a
 * second on a Handler, counting down from a positive start or up from 0 otherwise. Each tick
 * reports the new value to the shared ControllerViewListener. When a countdown reaches 0, the
 * clock hides itself and fires countDownFinish.
 */
package com.jalnorio.wtylivekit.liveplayer.controller;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnorio.wtylivekit.R;

public class TCVodControllerTimer extends TCVodControllerBase {

    private static final String TAG = "TCVodControllerTimer";
    private Context mContext;

    private LinearLayout mLayoutTimer;
    private TextView mTvHour, mTvMinutes, mTvSecond, mTvSecond_ten;
    public boolean isShow_Answer;

    /**
     * Current clock value in seconds; it decreases each tick when isCountDown is set and increases
     * otherwise.
     */
    private long timerTime = 0;
    private boolean isCountDown;

    /**
     * Static, so all timer instances report to the last listener set; release clears it.
     */
    private static ControllerViewListener controllerListener;

    public TCVodControllerTimer(Context context) {
        super(context);
        initViews(context);
    }

    public TCVodControllerTimer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);

    }

    public TCVodControllerTimer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        mContext = context;

        mLayoutInflater.inflate(R.layout.vod_controller_timer, this);

        mLayoutTimer = findViewById(R.id.layout_timer);
        mTvHour = findViewById(R.id.tv_hour);
        mTvMinutes = findViewById(R.id.tv_minutes);
        mTvSecond_ten = findViewById(R.id.tv_second_ten);
        mTvSecond = findViewById(R.id.tv_second);
    }

    @Override
    void onShow() {
        mLayoutTimer.setVisibility(VISIBLE);
    }

    @Override
    void onHide() {
        mLayoutTimer.setVisibility(GONE);
    }

    @Override
    void onSingleClick() {

    }


    Handler handler = new Handler();
    /**
     * One tick: it steps the value, reports it, redraws the four fields, and reposts itself only
     * while the value stays above 0.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (isCountDown) {
                timerTime--;
            } else {
                timerTime++;
            }

            if (controllerListener != null) {
                controllerListener.callBackTime(timerTime);
            }

            String str = formatLongToTimeStr(timerTime);
            // Splits on the same full-width colon that formatLongToTimeStr puts between its four
            // numbers.
            String[] split = str.split("：");
            for (int i = 0; i < split.length; i++) {
                if (i == 0) {
                    mTvHour.setText(split[0]);
                }

                if (i == 1) {
                    mTvMinutes.setText(split[1]);
                }

                if (i == 2) {
                    mTvSecond_ten.setText(split[2]);
                }

                if (i == 3) {
                    mTvSecond.setText(split[3]);
                }
            }

            // A countdown that reaches 0 stops here. A count-up run starts from 0 but has already
            // stepped to 1 or more, so it keeps going.
            if (timerTime > 0) {
                handler.postDelayed(this, 1000);
            }

            // Zero is reached only when counting down, and that is when the clock hides and
            // notifies the listener.
            if (timerTime == 0 && isCountDown) {
                //隐藏倒计时
                onHide();
                if (controllerListener != null) {
                    controllerListener.countDownFinish();
                }
            }
        }
    };

    /**
     * A positive value counts down; zero or negative counts up from 0. The first tick comes one
     * second after this call and replaces a tick still pending from an earlier call.
     */
    public void setTime(long timerTime) {
        if (timerTime > 0) {
            this.timerTime = timerTime;
            isCountDown = true;
        } else {
            this.timerTime = 0;
            isCountDown = false;
        }
        onShow();
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, 1000);
    }


    /**
     * Hides the clock and cancels the pending tick, freezing the last value.
     */
    public void removeTimer() {
        onHide();
        handler.removeCallbacks(runnable);
    }

    /**
     * Splits seconds into hours, minutes, tens of seconds and seconds. For example, 3725 gives 62
     * min 5 s, then 1 h 2 min, so "1：2：0：5"; 75 gives "0：1：1：5".
     */
    public String formatLongToTimeStr(Long l) {
        int hour = 0;
        int minute = 0;
        int second_ten = 0;
        int second = l.intValue();
        if (second >= 60) {
            minute = second / 60;         //取整
            second = second % 60;         //取余
        }
        if (minute >= 60) {
            hour = minute / 60;
            minute = minute % 60;
        }

        if (second >= 10) {
            second_ten = second / 10;         //取整
            second = second % 10;
        }
        return hour + "：" + minute + "：" + second_ten + "：" + second;
    }


    /**
     * Cancels the pending tick, then drops the handler, the runnable and the shared listener.
     */
    @Override
    public void release() {
        super.release();
        handler.removeCallbacks(runnable);
        handler = null;
        runnable = null;
        controllerListener = null;
    }

    public void setControllerViewListener(ControllerViewListener listener) {
        this.controllerListener = listener;
    }


    public interface ControllerViewListener {
        void callBackTime(long timerTime);

        void countDownFinish();
    }
}
