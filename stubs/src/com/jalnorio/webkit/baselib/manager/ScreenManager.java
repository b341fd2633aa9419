// Stand-in for the maker's base library (not served): a fragment back stack in R.id.mo_replace_container.
package com.jalnorio.webkit.baselib.manager;

import android.app.Fragment;
import android.os.Bundle;

import com.jalnorio.webkit.baselib.R;
import com.jalnorio.webkit.baselib.constant.BaseConstants;

public class ScreenManager {

    public static void pushScreen(Class<?> cls) {
        pushScreen(cls, null);
    }

    public static void pushScreen(Class<?> cls, Bundle b) {
        Fragment f;
        try {
            f = (Fragment) cls.newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException("cannot create " + cls, e);
        }
        f.setArguments(b == null ? new Bundle() : b);
        BaseConstants.fragmentManager.beginTransaction().add(R.id.mo_replace_container, f, cls.getName())
                .addToBackStack(cls.getName()).commitAllowingStateLoss();
    }

    public static void pushScreenLive(Class<?> cls, Bundle b) {
        pushScreen(cls, b);
    }

    /** Pops the screen on top (after any pending push). */
    public static void pullScreen() {
        if (BaseConstants.fragmentManager != null) {
            BaseConstants.fragmentManager.popBackStack();
        }
    }
}
