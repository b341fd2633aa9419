// Stand-in for the Tencent LiteAV SDK: the view a player renders into / a camera previews into.
package com.tencent.rtmp.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class TXCloudVideoView extends FrameLayout {

    private TextView mStream;

    public TXCloudVideoView(Context context) {
        super(context);
    }

    public TXCloudVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the view's margins when its layout params have them. */
    public void setLogMargin(float left, float right, float top, float bottom) {
        // The SDK applies these margins to its log overlay; this stub moves the view itself.
        if (getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) getLayoutParams();
            p.setMargins((int) left, (int) top, (int) right, (int) bottom);
            setLayoutParams(p);
        }
    }

    /** Renders no video: shows as text what plays on this view, or nothing for null. */
    public void showStream(String text) {
        if (mStream == null) {
            mStream = new TextView(getContext());
            mStream.setTextColor(Color.WHITE);
            addView(mStream);
        }
        mStream.setText(text);
    }
}
