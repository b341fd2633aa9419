// Stand-in for the maker's base library (not served): a screen fragment that inflates its layout and handles back.
package com.jalnorio.webkit.baselib.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnorio.webkit.baselib.manager.ScreenManager;

public abstract class BackBaseFragment extends Fragment {
    protected View rootView;
    protected Context mContext;

    public abstract int getContentLayout();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        rootView = inflater.inflate(getContentLayout(), container, false);
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode != KeyEvent.KEYCODE_BACK) {
                return false;
            }
            if (event.getAction() == KeyEvent.ACTION_UP) {
                fragmentOnKeyDown();
            }
            return true;
        });
        return rootView;
    }

    public void fragmentOnKeyDown() {
        ScreenManager.pullScreen();
    }
}
