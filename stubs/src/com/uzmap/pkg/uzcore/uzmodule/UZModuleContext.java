// Stand-in for the APICloud engine (host program): the JSON parameters of one call from the page.
package com.uzmap.pkg.uzcore.uzmodule;

import com.uzmap.pkg.uzcore.UZWebView;

import org.json.JSONObject;

public class UZModuleContext {

    private final UZWebView mPage;
    private final JSONObject mParams;

    public UZModuleContext(UZWebView page, JSONObject params) {
        mPage = page;
        mParams = params != null ? params : new JSONObject();
    }

    public String optString(String name) {
        return mParams.optString(name);
    }

    /** Delivers ret to the page. */
    public void success(JSONObject ret, boolean delete) {
        // Ignores delete, which in APICloud drops the callback after this call.
        mPage.evaluateJavascript("uzModuleCallback(" + ret + ")", null);
    }
}
