// Stand-in for the APICloud engine (host program): app and activity hooks a module may override.
package com.uzmap.pkg.uzcore.uzmodule;

import android.app.Activity;
import android.content.Context;

public class ApplicationDelegate {

    public void onApplicationCreate(Context context, AppInfo info) {
    }

    public void onActivityResume(Activity activity, AppInfo info) {
    }

    public void onActivityPause(Activity activity, AppInfo info) {
    }

    public void onActivityFinish(Activity activity, AppInfo info) {
    }

    public boolean supportMulti() {
        return false;
    }
}
