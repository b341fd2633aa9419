/*
 * Makes a TXCloudVideoView draggable by touch. A touch listener fitted in the constructor records
 * the finger and margin offsets on press and moves the view through setLogMargin once the finger
 * has travelled more than 20 pixels. A tap without a drag calls setLogMargin with all zeros.
 * Dragging only happens after setCanDrag(true).
 */
package com.jalnorio.wtylivekit.xiaozhibo.play;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class LivePPTView extends TXCloudVideoView {
    private LivePPTView bindVideo;
    private boolean isCanDrag = false;
    private View.OnTouchListener mOnTouchListener;
    /**
     * Set by ACTION_MOVE once the threshold is passed, and read by ACTION_UP to tell a drag from a
     * tap.
     */
    private boolean isDragging = false;

    public LivePPTView(Context context) {
        super(context);
        initOnTouchListener();
    }

    private void initOnTouchListener() {
        mOnTouchListener = new OnTouchListener() {
            private int _xDelta;
            private int _yDelta;
            private int _x;
            private int _y;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isCanDrag) {
                    final int X = (int) event.getRawX();
                    final int Y = (int) event.getRawY();
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_DOWN:
                            RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) getLayoutParams();
                            _x = X;
                            _y = Y;
                            // Keeps the finger's offset from the current margins. With a press at
                            // (100,200) and margins 30 and 50, the deltas are 70 and 150.
                            _xDelta = X - lParams.leftMargin;
                            _yDelta = Y - lParams.topMargin;
                            isDragging = false;
                            break;
                        case MotionEvent.ACTION_UP:
                            if (!isDragging) {
                                setLogMargin(0, 0, 0, 0);
                            }
                            break;
                        case MotionEvent.ACTION_POINTER_DOWN:
                            break;
                        case MotionEvent.ACTION_POINTER_UP:
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // 移动超过阈值才视为拖动
                            if (Math.abs(_x - X) > 20 || Math.abs(_y - Y) > 20) {
                                setLogMargin(X - _xDelta, 0 - getWidth(), Y - _yDelta, 0 - getHeight());
                                isDragging = true;
                            }
                            break;
                    }
                    invalidate();
                }
                // Returns true even when dragging is off, so this view always consumes its touch
                // events.
                return true;
            }
        };
        setOnTouchListener(mOnTouchListener);
    }

    public void setBindVideo(LivePPTView bindVideo) {
        this.bindVideo = bindVideo;
    }

    public void setCanDrag(boolean canDrag) {
        isCanDrag = canDrag;
    }


}
