// Stand-in for the Tencent LiteAV SDK: a live player (records what it plays and shows it as text on its view).
package com.tencent.rtmp;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class TXLivePlayer {

    public static final int PLAY_TYPE_LIVE_FLV = 1;

    public interface ITXSnapshotListener {
        void onSnapshot(Bitmap bmp);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private TXCloudVideoView mView;
    private ITXLivePlayListener mListener;
    private boolean mHardwareDecode;
    private boolean mMute;
    private String mUrl;
    private boolean mPaused;

    public TXLivePlayer(Context context) {
    }

    public void setPlayerView(TXCloudVideoView view) {
        mView = view;
        show();
    }

    public void setPlayListener(ITXLivePlayListener listener) {
        mListener = listener;
    }

    public boolean enableHardwareDecode(boolean enable) {
        mHardwareDecode = enable;
        show();
        return true;
    }

    /**
     * Ignored here; the SDK uses it to fill or fit the video.
     */
    public void setRenderMode(int mode) {
    }

    public void setMute(boolean mute) {
        mMute = mute;
        show();
    }

    /**
     * Nothing is fetched or decoded, unlike the SDK; PLAY_EVT_PLAY_BEGIN is posted at once, if the
     * URL is still current.
     */
    public int startPlay(String url, int type) {
        if (TextUtils.isEmpty(url)) {
            return -1;
        }
        mUrl = url;
        mPaused = false;
        show();
        mHandler.post(() -> {
            if (mListener != null && url.equals(mUrl)) {
                mListener.onPlayEvent(TXLiveConstants.PLAY_EVT_PLAY_BEGIN, new Bundle());
            }
        });
        return 0;
    }

    public int stopPlay(boolean clearLastImg) {
        mUrl = null;
        mPaused = false;
        show();
        return 0;
    }

    public void pause() {
        mPaused = true;
        show();
    }

    public void resume() {
        mPaused = false;
        show();
    }

    /** Shows on the player view what plays there and how. */
    private void show() {
        if (mView != null) {
            mView.showStream(mUrl == null ? null : mUrl + (mPaused ? " (paused)" : "") + (mMute ? " (muted)" : "")
                    + (mHardwareDecode ? " (hardware decoding)" : ""));
        }
    }

    public boolean isPlaying() {
        return mUrl != null && !mPaused;
    }

    /** Posts a blank bitmap of the player view's size (at least 1x1). */
    public void snapshot(ITXSnapshotListener listener) {
        // The SDK returns the current frame; this bitmap is always blank.
        int w = mView != null ? Math.max(1, mView.getWidth()) : 1;
        int h = mView != null ? Math.max(1, mView.getHeight()) : 1;
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        mHandler.post(() -> listener.onSnapshot(bmp));
    }
}
