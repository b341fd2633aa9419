// Stand-in for the maker's base library (not served): the WebView the pages use.
package com.jalnorio.webkit.baselib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class SwipeWebView extends WebView {
    private boolean backAfterPortrait;

    public SwipeWebView(Context context) {
        super(context);
    }

    public SwipeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Whether back should first return to portrait; only kept. */
    public void setBackAfterPORTRAIT(boolean b) {
        backAfterPortrait = b;
    }
}
