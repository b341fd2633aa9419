// Stand-in for the maker's base library (not served): notch ("liu hai") and status bar facts.
package com.jalnorio.webkit.baselib.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.WindowInsets;

public class AndroidLiuHaiUtils {

    public static boolean hasNotchScreen(Activity activity) {
        return cutout(activity) != null;
    }

    public static boolean isXiaomi() {
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** Depth of the notch in px (its largest safe inset), 0 without one. */
    public static int getNotchScreenHeight(Context context) {
        DisplayCutout c = context instanceof Activity ? cutout((Activity) context) : null;
        if (c == null) {
            return 0;
        }
        return Math.max(Math.max(c.getSafeInsetTop(), c.getSafeInsetBottom()), Math.max(c.getSafeInsetLeft(), c.getSafeInsetRight()));
    }

    private static DisplayCutout cutout(Activity activity) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return null;
        }
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        return insets == null ? null : insets.getDisplayCutout();
    }
}
