/*
 * Shows a full-window dialog holding a JavaScript-enabled SwipeWebView and lets the page change
 * the screen orientation and close the dialog. onCreate caches the decor view, fixes the target
 * address and configures the WebView. The page calls back into JsBridge under the name "local".
 * Its methods call changedScreen, which requests the orientation on BaseConstants.mainActivity and
 * posts the matching system-UI flags to the UI thread.
 */
package com.jalnorio.wtylivekit.xiaozhibo.play;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.jalnorio.webkit.baselib.activity.BaseDialog;
import com.jalnorio.webkit.baselib.constant.BaseConstants;
import com.jalnorio.webkit.baselib.manager.ThreadManager;
import com.jalnorio.webkit.baselib.utils.BaseTools;
import com.jalnorio.webkit.baselib.widget.SwipeWebView;
import com.jalnorio.wtylivekit.R;

public class LiveWebDialog extends BaseDialog{

    private SwipeWebView webView;
    private String url = "";
    private static final String TAG = "fragment.LiveBrowserFragment";
    /**
     * String codes that match the type argument the page passes to openChangeScreenKit: "1" means
     * landscape and "0" means portrait.
     */
    private static final String SCREEN_ORIENTATION_LANDSCAPE = "1";
    private static final String SCREEN_ORIENTATION_PORTRAIT = "0";
    private View decorView;
    private FrameLayout mFrameLayout;

    public LiveWebDialog(Context context) {
        super(context);
    }

    @Override
    public void onCreate() {
        // Cached so the runnables posted by changedScreen can change system-UI flags without
        // looking the window up again.
        decorView = getWindow().getDecorView();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        // url must be set before initWebView, which loads it at its end. onCreateData then loads
        // it again.
        url = "http://203.0.113.10/room/student/demo/62de24641e1f4b7d";
        mFrameLayout = findViewById(R.id.frame_layout);
        webView = findViewById(R.id.sWebView);
        initWebView();
    }

    @Override
    public void onCreateData() {
        super.onCreateData();
        if (webView != null){
            webView.loadUrl(url);
        }
    }

    @Override
    public int setRootLayoutId() {
        return R.layout.mo_wtybaselibkit_browser_fragment_layout;
    }

    @SuppressLint("JavascriptInterface")
    private void initWebView() {
        WebSettings ws;
        webView.setWebViewClient(new WebViewClient() {      //函数用来对WebView控件进行设置
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Non-empty URLs that BaseTools accepts are loaded into the same view. Empty or
                // rejected URLs return true, which cancels that navigation.
                if (!TextUtils.isEmpty(url)) {
                    if (BaseTools.getInstance().isValid(url)) {
                        view.loadUrl(url);
                        return false;
                    }
                }
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient());
        ws = webView.getSettings();

        ws.setJavaScriptEnabled(true);// 用于加载js
        ws.setJavaScriptCanOpenWindowsAutomatically(true);

        // Makes JsBridge's @JavascriptInterface methods callable from the page as window.local.
        // The WebView calls them off the UI thread, which is why they post their view work.
        webView.addJavascriptInterface(new JsBridge(), "local");// 设置js交互的类、通过对象调用
        // 用户可以和JS进行交互
        ws.setLoadWithOverviewMode(false);
        ws.setSaveFormData(true);
        ws.setSupportZoom(true);
        ws.setBuiltInZoomControls(true);
        // 为了适应不同手机
        ws.setDisplayZoomControls(false);
        ws.setAppCacheEnabled(true);
        // 设置缓存方式
        ws.setCacheMode(WebSettings.LOAD_DEFAULT);
        // 设置HTML视图是否可以缩放页面
        ws.setUseWideViewPort(true);
        webView.setInitialScale(1);
        ws.setBlockNetworkImage(false);
        // 开启DOM storage API功能
        ws.setDomStorageEnabled(true);
        // 支持自动加载图片
        ws.setLoadsImagesAutomatically(true);
        ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        ws.setSupportMultipleWindows(true);
        // The mixed-content setting exists only from API 21, so older devices keep the WebView
        // default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //不允许混合使用http/https
            ws.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webView.loadUrl(url);
    }

    public class JsBridge {

        @JavascriptInterface
        public void goBackClick() {
            // Switches back to portrait before closing when the main activity is in landscape. The
            // dismiss is posted to the main looper because this method runs on the WebView's
            // bridge thread.
            if (BaseConstants.mainActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                changedScreen(SCREEN_ORIENTATION_PORTRAIT);
            }
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                   dismiss();
                }
            });
        }

        @JavascriptInterface
        public void openChangeScreenKit(String type) {
            //type用来决定0竖,1横
            //view做全屏转换,webview尺寸适应
            changedScreen(type);
            ThreadManager.postTaskToUIHandler(new Runnable() {
                @Override
                public void run() {
                    webView.reload();
                }
            });

        }
    }

    /**
     * The orientation request goes to BaseConstants.mainActivity, not to the dialog. Portrait
     * keeps the layout-fullscreen flags but shows the bars again, while landscape hides the
     * navigation and status bars in sticky immersive mode. The flag change is posted because the
     * decor view must be touched on the UI thread.
     */
    private void changedScreen(String msg){
        if (TextUtils.equals(SCREEN_ORIENTATION_PORTRAIT, msg)) {
            BaseConstants.mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            ThreadManager.postTaskToUIHandler(new Runnable() {
                @Override
                public void run() {
                    decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                }
            });
        }else if (TextUtils.equals(SCREEN_ORIENTATION_LANDSCAPE, msg)) {
            BaseConstants.mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            ThreadManager.postTaskToUIHandler(new Runnable() {
                @Override
                public void run() {
                    decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                }
            });
        }
    }
}
