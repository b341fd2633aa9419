// Stand-in for the maker's base library (not served): URL check.
package com.jalnorio.webkit.baselib.utils;

public class BaseTools {
    private static final BaseTools INSTANCE = new BaseTools();

    public static BaseTools getInstance() {
        return INSTANCE;
    }

    /** True for an http or https URL. */
    public boolean isValid(String url) {
        return url != null && url.matches("(?i)https?://\\S+");
    }
}
