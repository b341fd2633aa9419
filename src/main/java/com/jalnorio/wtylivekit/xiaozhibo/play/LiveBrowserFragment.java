/*
 * Hosts an in-stream web page in a WebView and bridges it with the native screen, keyboard and
 * host controller. onViewCreated picks the URL from the WEB_INFO JSON argument or the live model's
 * watch URL, sets its cookie, configures the WebView and starts loading, then watches window
 * layout to report soft-keyboard height to the page. The page calls back through the JsBridge
 * object exposed as "local", which changes orientation, reports it, exits or forwards scripts to
 * Tools' listener. WebViewClient callbacks swap an error view in front of the WebView and remove
 * it again once a load finishes cleanly.
 */
package com.jalnorio.wtylivekit.xiaozhibo.play;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnorio.webkit.baselib.constant.BaseConstants;
import com.jalnorio.webkit.baselib.fragment.BackBaseFragment;
import com.jalnorio.webkit.baselib.i.FragmentKeyDown;
import com.jalnorio.webkit.baselib.i.IEventHandler;
import com.jalnorio.webkit.baselib.manager.ScreenManager;
import com.jalnorio.webkit.baselib.manager.ThreadManager;
import com.jalnorio.webkit.baselib.utils.AndroidLiuHaiUtils;
import com.jalnorio.webkit.baselib.utils.AppUtils;
import com.jalnorio.webkit.baselib.utils.DataFactory;
import com.jalnorio.webkit.baselib.utils.DisplayUtils;
import com.jalnorio.webkit.baselib.utils.ImageLoaderUtil;
import com.jalnorio.webkit.baselib.utils.LogUtil;
import com.jalnorio.webkit.baselib.utils.SharedPreferencesUtil;
import com.jalnorio.webkit.baselib.utils.network.MCNetwork;
import com.jalnorio.webkit.baselib.widget.SwipeWebView;
import com.jalnorio.wtylivekit.CookieUtil;
import com.jalnorio.wtylivekit.LiveConfig;
import com.jalnorio.wtylivekit.R;
import com.jalnorio.wtylivekit.roomutil.commondef.NativeWebPageBean;
import com.jalnorio.wtylivekit.uzListener.Tools;
import com.jalnorio.wtylivekit.xiaozhibo.login.TCUserMgr;

import java.math.BigDecimal;

/**
 * 直播流内网页 Fragment
 */
public class LiveBrowserFragment extends BackBaseFragment implements FragmentKeyDown {
    private static final String TAG = "fragment.LiveBrowserFragment";

    /**
     * Orientation codes sent by the page; changedScreen also compares them as strings against
     * Display.getRotation().
     */
    private static final String SCREEN_ORIENTATION_PORTRAIT = "0";//竖屏
    private static final String SCREEN_ORIENTATION_LANDSCAPE = "1";//横屏

    /**
     * Static so the static reload() and other instances reach the most recent WebView; onDestroy
     * sets it back to null, which is why posted tasks check it.
     */
    private static SwipeWebView mWebView;

    private ProgressBar mProgressBar;

    private ImageView mImageView;

    private RelativeLayout mRlLoading;

    /**
     * Inflated lazily by showNotnet or showError and then reused, so whichever layout is inflated
     * first stays for later failures.
     */
    private View mErrorView;

    /**
     * Stays empty when neither the argument JSON nor the live model supplies a URL; the receiver
     * and the legacy error callback compare against it.
     */
    private String mUrl = "";

    private FrameLayout mFrameLayout;

    private NativeWebPageBean infoBean;

    private View decorView;
    private IEventHandler mIEventHandler;

    private View mChildOfContent;
    private FrameLayout mFrameLayout_Fragment;
    /**
     * WebView height captured in onPageFinished; the layout listener compares the current height
     * against it to detect a changed navigation bar on notched screens.
     */
    private int measuredHeight;
    /**
     * Kept so onDestroyView can remove the same lambda instance it added.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mLayoutListener;
    /**
     * Set when an error view is shown for the current load and cleared in onPageStarted, so
     * onPageFinished only removes the error view after a load that did not fail.
     */
    boolean mIsErrorPage;
    private InfoReceiver mInfoReceiver = new InfoReceiver();


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached decor view of the host activity's window.
        decorView = getActivity().getWindow().getDecorView();
        // Hardware acceleration is set on the whole activity window.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        // Registered here and unregistered in onDestroy, so the receiver lives for the whole
        // fragment, not just its view.
        getActivity().registerReceiver(mInfoReceiver, new IntentFilter("refresh_web_broadcast"));
    }

    @Override
    public int getContentLayout() {
        return R.layout.mo_wtybaselibkit_browser_fragment_layout;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The fragment must be created with an arguments bundle; an empty WEB_INFO falls back to
        // the current live model's watch URL, otherwise the JSON is parsed into NativeWebPageBean.
        String info = getArguments().getString("WEB_INFO");
        if (TextUtils.isEmpty(info)) {
            if (!TextUtils.isEmpty(TCUserMgr.getInstance().getLiveModel().getWatchURL()))
                mUrl = TCUserMgr.getInstance().getLiveModel().getWatchURL();
        } else {
            infoBean = (NativeWebPageBean) DataFactory.getInstanceByJson(NativeWebPageBean.class, info);
            if (infoBean != null)
                mUrl = infoBean.getLiveWebURL();
        }

        // The cookie must be set before initWebView, because initWebView ends by loading mUrl.
        CookieUtil.setCookie(mContext, mUrl);

        mFrameLayout = rootView.findViewById(R.id.frame_layout);
        mWebView = rootView.findViewById(R.id.sWebView);
        mProgressBar = rootView.findViewById(R.id.web_progressBar);
        mImageView = rootView.findViewById(R.id.imageView);
        mRlLoading = rootView.findViewById(R.id.rl_loading);

        ImageLoaderUtil.shwGifImage(mImageView, R.drawable.loading_points);

        mRlLoading.setVisibility(View.VISIBLE);
        // Order matters: the views must be found before initWebView configures and loads, and the
        // layout listener is attached after the WebView exists.
        initWebView();
        mWebView.setBackAfterPORTRAIT(false);
        setGlobalLayoutListener();
    }

    private void setGlobalLayoutListener() {
        // Listens on the first child of the activity content view, not on the WebView, so it sees
        // the whole window being resized by the keyboard.
        mChildOfContent = ((FrameLayout) getActivity().findViewById(Window.ID_ANDROID_CONTENT)).getChildAt(0);
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener = () -> {
            Rect rect = new Rect();
            mChildOfContent.getWindowVisibleDisplayFrame(rect); //当前可见区域
            int height = rect.bottom - rect.top;
            int contentHeight = mChildOfContent.getHeight();

            int navBarHeight = 0; //虚拟导航栏高度补偿
            int webViewHeight = 0; //webview 当前高度
            if (null != mWebView) {
                webViewHeight = mWebView.getHeight();
            } else {
                webViewHeight = DisplayUtils.getScreenHeight(mContext);
            }

            // On notched screens in portrait, a difference between the current WebView height and
            // the height recorded at page finish is taken as the navigation bar size.
            if (measuredHeight != webViewHeight && AndroidLiuHaiUtils.hasNotchScreen(BaseConstants.mainActivity)) {
                int orientation = BaseConstants.mainActivity.getResources().getConfiguration().orientation;
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    navBarHeight = webViewHeight - measuredHeight;
                    LogUtil.d(TAG, "虚拟导航栏状态变了");
                }
            }

            // When isXiaomi() and the notch check both hold and the force_fsg_nav_bar global
            // setting is non-zero, the bottom status height replaces the earlier compensation.
            if (AndroidLiuHaiUtils.isXiaomi() && AndroidLiuHaiUtils.hasNotchScreen(BaseConstants.mainActivity)) { //小米开启全面屏手势时，按底部导航栏高度补偿
                boolean isNoSmartBar = Settings.Global.getInt(BaseConstants.mainActivity.getContentResolver(), "force_fsg_nav_bar", 0) != 0;
                if (isNoSmartBar) {
                    navBarHeight = DisplayUtils.getBottomStatusHeight(BaseConstants.mainActivity);
                }
            }

            boolean softInputVisible;
            // Example: visible height 1200 in a content height 1900 gives 0.63, below 0.8, so the
            // keyboard counts as shown.
            if (((double) height / contentHeight) < 0.8) {
                //可见区域比例小于0.8，视为软键盘弹起
                softInputVisible = true;
            } else {
                //软键盘收起
                softInputVisible = false;
            }

            // Example: screen 2000, status bar 60, visible 1200, no compensation gives 740; rate
            // is 740 / 2000 = 0.37. Being a double, it reaches the page as "740.0".
            double softInputHeight = DisplayUtils.getScreenHeight(mContext) - AndroidLiuHaiUtils.getStatusBarHeight(BaseConstants.mainActivity) - height
                    + navBarHeight;
            //软键盘高度占屏幕高度的比例
            double rate = softInputHeight / (DisplayUtils.getScreenHeight(mContext) + navBarHeight);
            // Rounded half up to three decimals, so 0.37042 becomes 0.37 before it is sent.
            double value = (new BigDecimal(rate)).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
            // Posted to the UI thread because loadUrl must run there; the null check covers a
            // WebView destroyed before the task runs.
            ThreadManager.postTaskToUIHandler(new Runnable() {
                @Override
                public void run() {
                    if (softInputVisible) {
                        LogUtil.d(TAG, "软键盘显示");
                        if (mWebView != null)
                            mWebView.loadUrl("javascript:softInputStatus(" + softInputHeight + "," + value + ")");
                    } else {
                        LogUtil.d(TAG, "软键盘隐藏");
                        if (mWebView != null)
                            mWebView.loadUrl("javascript:softInputStatus(0,0)");
                    }
                }
            });
        });
    }

    @SuppressLint("JavascriptInterface")
    private void initWebView() {
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Every new load starts as not failed; an error callback during the load sets the
                // flag again.
                mIsErrorPage = false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mRlLoading.setVisibility(View.GONE);

                // Notifies the page through webLoadCompletedKit() and records the baseline height
                // used by the layout listener.
                mWebView.loadUrl("javascript:webLoadCompletedKit()");
                measuredHeight = mWebView.getHeight();
                hideAllView();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            @RequiresApi(api = android.os.Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only main-frame failures show the error view; failed images or scripts inside
                // the page are ignored.
                if (request.isForMainFrame()) {
                    showErrorPage();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // The older callback has no frame information, so only a failure of exactly mUrl
                // counts; other URLs, including redirect targets, do not show the error view.
                if (TextUtils.equals(failingUrl, mUrl)) {
                    showErrorPage();
                }
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        });

        WebSettings webSettings = mWebView.getSettings();
        //支持javascript
        webSettings.setJavaScriptEnabled(true);
        // 支持通过JS打开新窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        // Exposes JsBridge to page scripts as window.local, so they call local.goBackClick() and
        // the other annotated methods.
        mWebView.addJavascriptInterface(new JsBridge(), "local");

        webSettings.setLoadWithOverviewMode(false);

        webSettings.setSaveFormData(true);
        webSettings.setSupportZoom(true);
        // 启用内置缩放，但不显示缩放控件
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        // 缓存
        webSettings.setAppCacheEnabled(true);
        // 设置缓存模式
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // 支持 viewport
        webSettings.setUseWideViewPort(true);
        mWebView.setInitialScale(1);
        // 允许载入网络图片
        webSettings.setBlockNetworkImage(false);
        webSettings.setDomStorageEnabled(true);
        // 载入图片
        webSettings.setLoadsImagesAutomatically(true);
        // 排版适应屏幕
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setSupportMultipleWindows(true);

        //android 5.0 以上不允许混合内容
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        //媒体播放无需用户手势
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }

        String ua = webSettings.getUserAgentString();

        // The APPNAME preference defaults to "0"; only "1" selects the " isAPP " suffix, otherwise
        // the other suffix is used, both followed by the system model in brackets.
        if (SharedPreferencesUtil.getStringData(mContext, "APPNAME", "0").equals("1")) {
            webSettings.setUserAgentString(ua + " isAPP  [" + AppUtils.getSystemModel() + "]");

        } else {
            webSettings.setUserAgentString(ua + " jalnorioAppAndroid [" + AppUtils.getSystemModel() + "]");

        }
        // Loads mUrl even when it is empty.
        mWebView.loadUrl(mUrl);
    }

    /**
     * 改变屏幕
     */
    private void changedScreen(String msg) {
        // Getting rotation 0 to 3 as a string lets it be compared with the page code; for example
        // rotation 0 with msg "1" differs, so the page reloads after 500 ms.
        if (!TextUtils.equals(String.valueOf(getActivity().getWindowManager().getDefaultDisplay().getRotation()), msg)) {
            ThreadManager.postDelayedTaskToUIHandler(new Runnable() {
                @Override
                public void run() {
                    mWebView.reload();
                }
            }, 500);
        }
        // Codes other than "0" and "1" request no orientation, though they may still trigger the
        // reload above.
        if (TextUtils.equals(SCREEN_ORIENTATION_PORTRAIT, msg)) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (TextUtils.equals(SCREEN_ORIENTATION_LANDSCAPE, msg)) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * 加一个刷新页面
     */
    public static void reload() {
        // The delay and null check mean a call made just before onDestroy does nothing once
        // mWebView has been cleared.
        ThreadManager.postDelayedTaskToUIHandler(new Runnable() {
            @Override
            public void run() {
                if (mWebView != null) {
                    mWebView.reload();
                }
            }
        }, 500);
    }


    public class JsBridge {

        @JavascriptInterface
        public void goBackClick() {
            // In landscape it first asks for landscape with code "1", which also schedules a
            // reload when the rotation is not 1.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                changedScreen(SCREEN_ORIENTATION_LANDSCAPE);
            }
            // JavascriptInterface methods run on a WebView background thread, so the exit work is
            // moved to the main looper.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    ScreenManager.pullScreen();
                    Tools.getInstance().listener.onController(LiveConfig.Destroy_fragment, new Bundle());

                }
            });
        }

        /**
         * 直播间横竖屏切换
         */
        @JavascriptInterface
        public void openChangeScreenKit(String msg) {
            changedScreen(msg);
        }

        /**
         * 向 H5 回传当前屏幕方向，1 为横屏，0 为竖屏
         */
        @JavascriptInterface
        public void getScreenOrientationKit() {
            // Answers asynchronously by calling the page's setScreenOrientationKit with 1 or 0
            // from the UI thread.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                ThreadManager.postTaskToUIHandler(new Runnable() {
                    @Override
                    public void run() {
                        mWebView.loadUrl("javascript:setScreenOrientationKit(1)");
                    }
                });
            } else {
                ThreadManager.postTaskToUIHandler(new Runnable() {
                    @Override
                    public void run() {
                        mWebView.loadUrl("javascript:setScreenOrientationKit(0)");
                    }
                });
            }
        }

        //H5 传来的参数交给宿主处理
        @JavascriptInterface
        public void appExecScript(String msg) {
            // The page's string is passed unchanged under the key "param" to the host listener
            // with EXECSCRIPT_KIT.
            Bundle bundle = new Bundle();
            bundle.putString("param", msg);
            Tools.getInstance().listener.onController(LiveConfig.EXECSCRIPT_KIT, bundle);
        }
    }

    public void showNotnet() {
        // The restart button reloads the current page; it does not reset mUrl.
        if (mErrorView == null) {
            mErrorView = View.inflate(getActivity(), R.layout.mo_wtybaselibkit_notnet_layout, null);
            final TextView restartView = mErrorView.findViewById(R.id.notnet_restart);
            restartView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mWebView.reload();
                }
            });
            mErrorView.setOnClickListener(null);
        }

    }

    public void showError() {
        if (mErrorView == null) {
            mErrorView = View.inflate(getActivity(), R.layout.mo_wtybaselibkit_error_layout, null);
            final TextView restartView = mErrorView.findViewById(R.id.error_restart);
            restartView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mWebView.reload();
                }
            });
            mErrorView.setOnClickListener(null);
        }

    }

    /**
     * Chooses the layout by connectivity: no network inflates the no-network view, otherwise the
     * generic error view. Either choice is a no-op once mErrorView exists.
     */
    public void haveNetWork() {
        if (!MCNetwork.checkedNetwork(getActivity())) {

            showNotnet();
        } else {

            showError();
        }
    }

    @Override
    public void onDestroy() {
        // Matches the registration in onCreate; the WebView is emptied and destroyed before the
        // static reference is cleared.
        getActivity().unregisterReceiver(mInfoReceiver);
        if (mWebView != null) {
            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }

    public void hideAllView() {
        if (!mIsErrorPage) {
            hideErrorPage();
        }
    }

    protected void showErrorPage() {
        // Assumes the WebView's parent is a LinearLayout and that the WebView is its last child:
        // everything in front of it is removed, then the error view is inserted at index 0,
        // filling the space before the WebView.
        LinearLayout webParentView = (LinearLayout) mWebView.getParent();
        haveNetWork();
        if (webParentView != null) {

            while (webParentView.getChildCount() > 1) {
                webParentView.removeViewAt(0);
            }

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            webParentView.addView(mErrorView, 0, lp);

            // Only set when a parent exists; without a parent no view is shown and the flag stays
            // false.
            mIsErrorPage = true;
        }
    }

    protected void hideErrorPage() {
        // Removes every child except the last, which drops the error view and leaves the WebView
        // in place.
        LinearLayout webParentView = (LinearLayout) mWebView.getParent();
        if (webParentView != null) {

            while (webParentView.getChildCount() > 1) {
                webParentView.removeViewAt(0);
            }

            mIsErrorPage = false;
        }

    }

    class InfoReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter already limits the action; only a broadcast whose web_url equals mUrl
            // reloads it, and a null extra matches only while mUrl is null.
            if (intent.getAction().equals("refresh_web_broadcast")) {
                String url = intent.getStringExtra("web_url");
                if (TextUtils.equals(mUrl, url)) {
                    ThreadManager.postTaskToUIHandler(new Runnable() {
                        @Override
                        public void run() {
                            // Loads mUrl again rather than calling reload(), so the first page is
                            // restored even after navigation inside it.
                            mWebView.loadUrl(mUrl);
                        }
                    });

                }
            }
        }

    }

    /**
     * 实现返回监听
     *
     * @param keyCode
     * @param keyEvent
     * @return 是否需要自定义处理
     */
    public boolean handleKeyEvent(int keyCode, KeyEvent keyEvent) {
        // Always returns true, so every key passed in is consumed after fragmentOnKeyDown runs.
        fragmentOnKeyDown();
        return true;
    }

    /**
     * activity回调监听
     */
    @Override
    public boolean onFragmentKeyDown(int keyCode, KeyEvent event) {
        return handleKeyEvent(keyCode, event);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removing the listener here stops keyboard updates to a WebView whose view is gone; the
        // listener only exists if onViewCreated ran.
        mChildOfContent.getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutListener);
        //横屏时退出，恢复竖屏
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void fragmentOnKeyDown() {
        // The back key and the page's goBackClick both end in ScreenManager.pullScreen().
        ScreenManager.pullScreen();
    }
}
