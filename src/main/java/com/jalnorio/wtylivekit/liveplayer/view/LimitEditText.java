/*
 * An EditText that paints one extra string of its own over the normal field: setStr stores the
 * string, and onDraw draws it in black, anti-aliased 16sp text between two passes of the standard
 * drawing.
 */
package com.jalnorio.wtylivekit.liveplayer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

import com.jalnorio.webkit.baselib.utils.DisplayUtils;

public class LimitEditText extends EditText {

    private Context mContext;

    public LimitEditText(Context context) {
        super(context);
        this.mContext = context;
    }

    public LimitEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    public LimitEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
    }

    private String text;

    /**
     * Only stores the string; it shows up on the view's next draw pass.
     */
    public void setStr(String text) {
        this.text = text;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint p = new Paint();
        p.setTextSize(DisplayUtils.sp2px(mContext, 16));
        p.setColor(Color.BLACK);
        p.setAntiAlias(true);
        // The baseline sits 20 px below the vertical middle and 2 px from the left, so in a 100 px
        // tall view the text lands at y = 70.
        canvas.drawText(text, 2, getHeight() / 2 + 20, p);
        super.onDraw(canvas);
    }
}
