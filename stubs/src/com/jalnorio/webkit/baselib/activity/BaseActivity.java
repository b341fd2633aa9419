// Stand-in for the maker's base library (not served): an Activity that sets its layout then calls onCreate().
package com.jalnorio.webkit.baselib.activity;

import android.app.Activity;
import android.os.Bundle;

public abstract class BaseActivity extends Activity {

    public abstract int setRootLayoutId();

    public abstract void onCreate();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(setRootLayoutId());
        onCreate();
    }
}
