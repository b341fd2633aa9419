// Stand-in for the maker's base library (not served): reads the app's saved settings (preferences file "config").
package com.jalnorio.webkit.baselib.utils;

import android.content.Context;

public class SharedPreferencesUtil {

    public static String getStringData(Context context, String key, String def) {
        return context.getSharedPreferences("config", Context.MODE_PRIVATE).getString(key, def);
    }
}
