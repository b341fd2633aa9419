// Stand-in for the maker's base library (not served): posts work to the main thread.
package com.jalnorio.webkit.baselib.manager;

import android.os.Handler;
import android.os.Looper;

public class ThreadManager {

    public static void postTaskToUIHandler(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static void postDelayedTaskToUIHandler(Runnable r, long delayMs) {
        new Handler(Looper.getMainLooper()).postDelayed(r, delayMs);
    }
}
