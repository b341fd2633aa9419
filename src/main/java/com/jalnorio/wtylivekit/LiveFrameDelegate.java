/*
 * Sets up the live SDKs once at process start and tracks the resumed activity for the host
 * container. onApplicationCreate writes default ids into LiveConfig, then initSDK starts crash
 * reporting and logging, lets the app's WTYLiveKit feature values replace the app id and account
 * type, passes the id to the streaming SDK and hands the context to TCUserMgr. Image loading and
 * the share platforms are set up afterwards.
 */
package com.jalnorio.wtylivekit;

import android.app.Activity;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.jalnorio.webkit.baselib.constant.BaseConstants;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.rtmp.TXLiveBase;
import com.umeng.socialize.PlatformConfig;
import com.uzmap.pkg.uzcore.uzmodule.AppInfo;
import com.uzmap.pkg.uzcore.uzmodule.ApplicationDelegate;
import com.jalnorio.wtylivekit.xiaozhibo.common.utils.TCLog;
import com.jalnorio.wtylivekit.xiaozhibo.login.TCUserMgr;

public class LiveFrameDelegate extends ApplicationDelegate {

    /**
     * Set in onApplicationCreate and used by supportMulti for MultiDex.install.
     */
    private Context mContext;

    @Override
    public void onApplicationCreate(Context context, AppInfo info) {
        super.onApplicationCreate(context, info);
        this.mContext = context;

        // Defaults written before initSDK, which replaces the first two when both feature values
        // are present.
        LiveConfig.mSdkAppID = "YOUR_SDK_APP_ID"; // *如需使用请填入您自己申请的SdkAppID
        LiveConfig.mAccountType = "YOUR_ACCOUNT_TYPE"; // 腾讯云分配的计费账号
        LiveConfig.mBizid = "YOUR_BIZID";
        LiveConfig.imAppID = "YOUR_SDK_APP_ID";
        // 初始化SDK
        initSDK(context, info);
        // Runs after initSDK, once the application context is known.
        Fresco.initialize(context);

        // 微信
        PlatformConfig.setWeixin("", "");
        // 新浪微博
        PlatformConfig.setSinaWeibo("", "", "http://sns.whalecloud.com/sina2/callback");
        // QQ
        PlatformConfig.setQQZone("", "");
    }


    @Override
    public void onActivityResume(Activity pActivity, AppInfo info) {
        super.onActivityResume(pActivity, info);
        // Keeps the most recently resumed activity, not necessarily the one that is finishing. The
        // module's screens read it through BaseConstants.
        LiveConfig.mainActivity = pActivity;
        BaseConstants.mainActivity = pActivity;
    }

    @Override
    public void onActivityPause(Activity pActivity, AppInfo info) {
        super.onActivityPause(pActivity, info);
    }

    @Override
    public void onActivityFinish(Activity pActivity, AppInfo info) {
        super.onActivityFinish(pActivity, info);
    }

    @Override
    public boolean supportMulti() {
        MultiDex.install(mContext);
        return super.supportMulti();
    }

    public void initSDK(Context context, AppInfo info) {
        // 设置Crash自动上报
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        // Crash reports carry the streaming SDK's version string as the app version.
        strategy.setAppVersion(TXLiveBase.getSDKVersionStr());
        CrashReport.initCrashReport(context, "0", true, strategy);
        // 设置LOG
        TXLiveBase.setListener(new TCLog(context));
        // Both feature values must exist; if either is missing neither is used, so the app id and
        // account type always come from the same source.
        if (info != null && info.getFeatureValue("WTYLiveKit", "sdkAppID") != null &&
                info.getFeatureValue("WTYLiveKit", "accountType") != null) {
            // Set before setAppID below, so the SDK receives the final value.
            LiveConfig.mSdkAppID = info.getFeatureValue("WTYLiveKit", "sdkAppID");
            LiveConfig.mAccountType = info.getFeatureValue("WTYLiveKit", "accountType");
        }
        // 设置AppID
        TXLiveBase.setAppID(LiveConfig.mSdkAppID);
        // 初始化用户中心
        TCUserMgr.getInstance().initContext(context);
    }
}
