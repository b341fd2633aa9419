/*
 * Shows a live-class web page in a WebView and lets that page's JavaScript switch the screen
 * orientation or leave the room. onCreate looks up the views, and initWebView configures the
 * WebView, exposes JsBridge to the page and loads url. The page calls openChangeScreenKit with "0"
 * or "1", and changedScreen then requests that orientation and posts the matching system UI flags
 * through ThreadManager. goBackClick first returns a landscape screen to portrait, then posts
 * ScreenManager.pullScreen to the main looper. Every configuration change delivered here reloads
 * the page.
 */
package com.jalnorio.wtylivekit.xiaozhibo.play;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.jalnorio.webkit.baselib.activity.BaseActivity;
import com.jalnorio.webkit.baselib.manager.ScreenManager;
import com.jalnorio.webkit.baselib.manager.ThreadManager;
import com.jalnorio.webkit.baselib.utils.BaseTools;
import com.jalnorio.wtylivekit.R;

/**
 * 文档直播展示
 */

public class WebViewActivity extends BaseActivity {

    /**
     * These are the only values changedScreen acts on; any other string the page passes is
     * ignored.
     */
    private static final String SCREEN_ORIENTATION_PORTRAIT = "0";
    private static final String SCREEN_ORIENTATION_LANDSCAPE = "1";

    private FrameLayout mFrameLayout;
    private WebView mWebView;
    /**
     * This is loaded once at the end of initWebView; nothing in this class changes it afterwards.
     */
    private String url = "http://192.168.45.167/room/student/kckj/e47a5ad7166c431c";

    /**
     * The decor view is cached in onCreate so that the runnables posted from changedScreen can set
     * system UI flags on it later.
     */
    private View decorView;

    @Override
    public void onCreate() {
        decorView = getWindow().getDecorView();
        mFrameLayout = findViewById(R.id.frame_layout);
        mWebView = findViewById(R.id.sWebView);
        initWebView();
    }

    @Override
    public int setRootLayoutId() {
        return R.layout.mo_wtylivekit_browser_fragment_layout;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Loading a blank page unloads the live page before the activity finishes. For every key,
        // back included, the method returns false and never calls super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mWebView.loadUrl("about:blank");
            finish();
        }

        return false;
    }

    @SuppressLint("JavascriptInterface")
    private void initWebView() {
        mWebView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A link is opened inside this WebView only if it is non-empty and passes
                // BaseTools.isValid. Returning true for anything else makes the WebView drop that
                // navigation.
                if (!TextUtils.isEmpty(url) && BaseTools.getInstance().isValid(url)) {
                    view.loadUrl(url);
                    return false;
                }
                return true;
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient());

        WebSettings ws = mWebView.getSettings();
        //设置是否允许web页面运行JavaScript，默认不允许。
        ws.setJavaScriptEnabled(true);

        ws.setJavaScriptCanOpenWindowsAutomatically(true);

        // The page reaches the JsBridge methods marked @JavascriptInterface through the global
        // object named "local".
        mWebView.addJavascriptInterface(new JsBridge(), "local");

        ws.setLoadWithOverviewMode(false);
        ws.setSaveFormData(true);
        ws.setSupportZoom(true);
        ws.setBuiltInZoomControls(true);//设置是否支持缩放
        ws.setDisplayZoomControls(false);//隐藏原生的缩放控件
        ws.setAppCacheEnabled(true);

        ws.setCacheMode(WebSettings.LOAD_DEFAULT);
        ws.setUseWideViewPort(true); //将图片调整到适合webview的大小
        mWebView.setInitialScale(1);//设置页面缩放比例

        ws.setBlockNetworkImage(false);
        ws.setDomStorageEnabled(true);
        ws.setLoadsImagesAutomatically(true);
        ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        ws.setSupportMultipleWindows(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // An HTTPS page may not load HTTP subresources under this mode.
            ws.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // The page's media can start without a user tap.
            ws.setMediaPlaybackRequiresUserGesture(false);
        }
        mWebView.loadUrl(url);

    }

    /**
     * js调用接口
     */
    public class JsBridge {

        /**
         * 切换屏幕方向
         */
        @JavascriptInterface
        public void openChangeScreenKit(String msg) {
            // WebView calls bridge methods on a background thread, which is why changedScreen
            // posts its view changes instead of touching decorView here.
            changedScreen(msg);
        }

        /**
         * 退出直播
         */
        @JavascriptInterface
        public void goBackClick() {
            // Portrait is requested before the leave action is posted, so the screen leaves
            // landscape before ScreenManager.pullScreen runs.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                changedScreen(SCREEN_ORIENTATION_PORTRAIT);
            }
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    ScreenManager.pullScreen();
                }
            });
        }
    }

    /**
     * 切换屏幕方向
     */
    private void changedScreen(String msg) {
        // For "1", landscape is requested and the navigation and status bars are hidden with
        // sticky immersive mode. For "0", portrait is requested, and because setSystemUiVisibility
        // replaces the whole flag set, only the layout flags are kept, which shows the bars again.
        if (TextUtils.equals(SCREEN_ORIENTATION_PORTRAIT, msg)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            ThreadManager.postTaskToUIHandler(new Runnable() {
                @Override
                public void run() {
                    decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                }
            });

        } else if (TextUtils.equals(SCREEN_ORIENTATION_LANDSCAPE, msg)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

            ThreadManager.postTaskToUIHandler(new Runnable() {
                @Override
                public void run() {
                    // 隐藏导航栏
                    decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_FULLSCREEN);
                }
            });
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The reload is posted rather than run directly, so the page lays itself out again for the
        // new screen size once the change has been applied.
        super.onConfigurationChanged(newConfig);
        ThreadManager.postTaskToUIHandler(new Runnable() {
            @Override
            public void run() {
                mWebView.reload();
            }
        });

    }
}
