// Stand-in for the APICloud engine (host program): the engine's Application.
package com.uzmap.pkg.uzapp;

import android.app.Application;

public class UZApplication extends Application {

    private static UZApplication sInstance;

    public static UZApplication instance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
    }
}
