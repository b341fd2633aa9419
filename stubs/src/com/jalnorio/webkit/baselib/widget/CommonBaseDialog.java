// Stand-in for the maker's base library (not served): a dialog made of a title part and a bottom part.
package com.jalnorio.webkit.baselib.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

public class CommonBaseDialog extends Dialog {
    private final LinearLayout content;

    public CommonBaseDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        setContentView(content);
    }

    public void setViewLocation(int gravity) {
        getWindow().setGravity(gravity);
    }

    public View addTitleView(int layoutId) {
        View v = LayoutInflater.from(getContext()).inflate(layoutId, content, false);
        content.addView(v, 0);
        return v;
    }

    public View addBottomView(int layoutId) {
        View v = LayoutInflater.from(getContext()).inflate(layoutId, content, false);
        content.addView(v);
        return v;
    }

    /** Offsets the dialog from its gravity position. */
    public void seteEcursion(int x, int y) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.x = x;
        lp.y = y;
        getWindow().setAttributes(lp);
    }
}
