// Stand-in for the APICloud engine (host program): the web view of a page.
package com.uzmap.pkg.uzcore;

import android.content.Context;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

public class UZWebView extends WebView {

    /** Every script run in the page, in order (what the page received). */
    public final List<String> scripts = new ArrayList<>();

    public UZWebView(Context context) {
        super(context);
    }

    @Override
    public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
        scripts.add(script);
        super.evaluateJavascript(script, resultCallback);
    }
}
