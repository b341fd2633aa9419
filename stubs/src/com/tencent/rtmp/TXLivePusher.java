// Stand-in for the Tencent LiteAV SDK: a camera pusher (records the preview view and push URL, shows them as text, sends nothing).
package com.tencent.rtmp;

import android.content.Context;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class TXLivePusher {

    private TXCloudVideoView mPreview;
    private String mUrl;

    public TXLivePusher(Context context) {
    }

    public void startCameraPreview(TXCloudVideoView view) {
        mPreview = view;
        show();
    }

    public void stopCameraPreview(boolean isNeedClearLastImg) {
        if (mPreview != null) {
            mPreview.showStream(null);
        }
        mPreview = null;
    }

    /**
     * Sends nothing, unlike the SDK, which pushes the camera stream to url.
     */
    public int startPusher(String url) {
        mUrl = url;
        show();
        return 0;
    }

    public void stopPusher() {
        mUrl = null;
        show();
    }

    /** Shows on the preview view that the camera is on and where it pushes. */
    private void show() {
        if (mPreview != null) {
            mPreview.showStream("camera" + (mUrl != null ? " -> " + mUrl : ""));
        }
    }
}
