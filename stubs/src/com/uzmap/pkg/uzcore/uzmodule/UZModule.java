// Stand-in for the APICloud engine (host program): the base class of a module bound to a page.
package com.uzmap.pkg.uzcore.uzmodule;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.uzmap.pkg.uzcore.UZWebView;

public class UZModule {

    protected Activity mContext;
    private final UZWebView mWebView;

    public UZModule(UZWebView webView) {
        mWebView = webView;
        mContext = (Activity) webView.getContext();
    }

    public Activity getContext() {
        return mContext;
    }

    /** Adds v to the page's parent (a RelativeLayout), over the page. */
    public void insertViewToCurWindow(View v, RelativeLayout.LayoutParams p) {
        ((ViewGroup) mWebView.getParent()).addView(v, p);
    }

    public void removeViewFromCurWindow(View v) {
        if (v != null && v.getParent() instanceof ViewGroup) {
            ((ViewGroup) v.getParent()).removeView(v);
        }
    }

    public void execScript(String winName, String frameName, String script) {
        // winName and frameName are ignored; APICloud runs the script in the named window or
        // frame.
        mWebView.evaluateJavascript(script, null);
    }

    protected void onClean() {
    }
}
