// Stand-in for the maker's base library (not served): lettered choice options (A. B. C. ...), single or multiple choice.
package com.jalnorio.webkit.baselib.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CheckTextViewGroup extends LinearLayout {
    private static final int COLOR_CHOSEN = 0xFF3A8EE6, COLOR_NORMAL = 0xFFF2F2F2;

    public interface CheckedListener {
        void commitResult(boolean canClick, String answerInfo);
    }

    private CheckedListener listener;
    private boolean multi;
    private boolean[] chosen = new boolean[0];

    public CheckTextViewGroup(Context context) {
        this(context, null);
    }

    public CheckTextViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setCheckedListener(CheckedListener l) {
        listener = l;
    }

    /** The options side by side in one row, each an equal share of it, lettered A, B, C... in the given order. */
    public void setChooseModelAndContent(boolean multi, String[] items) {
        this.multi = multi;
        removeAllViews();
        chosen = new boolean[items == null ? 0 : items.length];
        int pad = (int) (10 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < chosen.length; i++) {
            final int index = i;
            TextView tv = new TextView(getContext());
            tv.setText((char) ('A' + i) + ". " + items[i]);
            tv.setPadding(pad, pad / 2, pad, pad / 2);
            tv.setOnClickListener(v -> choose(index));
            LayoutParams lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
            lp.topMargin = pad / 2;
            addView(tv, lp);
        }
        refresh();
    }

    public void resetCheckTextView() {
        chosen = new boolean[chosen.length];
        refresh();
    }

    private void choose(int index) {
        if (multi) {
            chosen[index] = !chosen[index];
        } else {
            chosen = new boolean[chosen.length];
            chosen[index] = true;
        }
        refresh();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < chosen.length; i++) {
            if (chosen[i]) {
                sb.append(sb.length() > 0 ? "|" : "").append((char) ('A' + i));
            }
        }
        if (listener != null) {
            listener.commitResult(sb.length() > 0, sb.toString());
        }
    }

    private void refresh() {
        for (int i = 0; i < getChildCount() && i < chosen.length; i++) {
            TextView tv = (TextView) getChildAt(i);
            tv.setSelected(chosen[i]);
            tv.setBackgroundColor(chosen[i] ? COLOR_CHOSEN : COLOR_NORMAL);
            tv.setTextColor(chosen[i] ? Color.WHITE : 0xFF333333);
        }
    }
}
