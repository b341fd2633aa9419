/*
 * Process-wide static values shared by the live screens: event codes passed to
 * ApiLiveUZModule.onController, SDK identifiers that LiveFrameDelegate overwrites at application
 * start, and runtime state such as the resumed activity, chat flags and the script's close
 * callback.
 */
package com.jalnorio.wtylivekit;

import android.app.Activity;
import android.content.Context;

import com.uzmap.pkg.uzapp.UZApplication;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

public class LiveConfig {

    public static final String LIVE_DOMAIN = "https://live.platform.example";
    /**
     * Sent through the module listener; ApiLiveUZModule.onController has no branch for
     * Destroy_fragment.
     */
    public static final int Switch_fragment = 40023;
    public static final int Destroy_fragment = 40022;
    public static final int Destroy_WEB = 40024;
    public static final int Destroy_PPT = 40025;
    public static final int EXECSCRIPT_KIT = 40100;

    public static Activity mainActivity;
    public static boolean mDanmuOpen = false;
    public static boolean mInputBan = false;
    public static boolean mInputAllBan = false;
    public static Context mContext = UZApplication.instance();
    public static String mSdkAppID = "YOUR_SDK_APP_ID"; // *如需使用请填入您自己申请的SdkAppID
    public static String mAccountType = "YOUR_ACCOUNT_TYPE"; // 腾讯云分配的计费账号
    public static boolean pptLiveStatus=false;
    public static boolean webLiveStatus=false;
    public static boolean isCameraOpen=false;

    public static UZModuleContext moduleContext;
    public static String mBizid = "YOUR_BIZID";
    public static String imAppID = "";
}
