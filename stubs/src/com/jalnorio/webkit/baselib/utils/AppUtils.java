// Stand-in for the maker's base library (not served): device facts.
package com.jalnorio.webkit.baselib.utils;

import android.os.Build;

public class AppUtils {

    public static String getSystemModel() {
        return Build.MODEL;
    }
}
