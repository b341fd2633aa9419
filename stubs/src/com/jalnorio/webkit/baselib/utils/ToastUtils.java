// Stand-in for the maker's base library (not served): short toasts on the main activity.
package com.jalnorio.webkit.baselib.utils;

import android.os.Looper;
import android.widget.Toast;

import com.jalnorio.webkit.baselib.constant.BaseConstants;
import com.jalnorio.webkit.baselib.manager.ThreadManager;

public class ToastUtils {

    public static void showShort(String msg) {
        Runnable r = () -> {
            if (BaseConstants.mainActivity != null) {
                Toast.makeText(BaseConstants.mainActivity, msg, Toast.LENGTH_SHORT).show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            ThreadManager.postTaskToUIHandler(r);
        }
    }
}
