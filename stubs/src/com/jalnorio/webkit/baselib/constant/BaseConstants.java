// Stand-in for the maker's base library (not served): shared state of the screens.
package com.jalnorio.webkit.baselib.constant;

import android.app.Activity;
import android.app.FragmentManager;

public class BaseConstants {
    public static FragmentManager fragmentManager;
    public static boolean isStop;
    public static Activity mainActivity;
}
