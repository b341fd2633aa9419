// Stand-in for the maker's base library (not served): a Dialog that sets its layout then calls onCreate() and onCreateData().
package com.jalnorio.webkit.baselib.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

public abstract class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        super(context);
    }

    public abstract int setRootLayoutId();

    public abstract void onCreate();

    public void onCreateData() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(setRootLayoutId());
        onCreate();
        onCreateData();
    }
}
