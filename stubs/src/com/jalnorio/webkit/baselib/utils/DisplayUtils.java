// Stand-in for the maker's base library (not served): screen sizes and unit conversion.
package com.jalnorio.webkit.baselib.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class DisplayUtils {

    public static int sp2px(Context context, float sp) {
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    /** Height of the usable display in px. */
    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        display(context).getMetrics(dm);
        return dm.heightPixels;
    }

    /** Height of the bottom navigation bar in px (real height minus usable height). */
    public static int getBottomStatusHeight(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        display(context).getRealMetrics(dm);
        return Math.max(0, dm.heightPixels - getScreenHeight(context));
    }

    private static Display display(Context context) {
        return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }
}
