/*
 * Drives the web-view live screens by calling module methods by name through LiveKitHost and
 * reading its current screen and page. The tests cover loading with cookies and the user agent,
 * the loading and error overlays, and the JS bridge for orientation, scripts, refresh broadcasts
 * and going back. They also cover the no-network view and the close-event listener together with
 * module cleanup.
 */
package com.jalnorio.wtylivekit;

import android.content.Intent;
import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalnorio.wtylivekit.uzListener.Tools;
import com.jalnorio.wtylivekit.xiaozhibo.play.LiveBrowserFragment;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.util.concurrent.FutureTask;

import livekit.host.LiveKitHost;

import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LiveBrowserTest {
    static final String URL = "http://127.0.0.1:9/live/watch";
    LiveKitHost host;

    @Before
    public void open() throws Exception {
        host = new LiveKitHost().open();
    }

    @After
    public void close() throws Exception {
        host.close();
    }

    String value(JSONObject param) throws Exception {
        // Wraps the parameters as JSON inside a string twice, giving the shape {"value":
        // "{\"param\": \"...\"}"}.
        return new JSONObject().put("value", new JSONObject().put("param", param.toString()).toString()).toString();
    }

    WebView web() {
        // Screens appear only after posted tasks run, so up to 99 main-looper tasks are run until
        // one exists; host.screen() must then be non-null.
        for (int i = 0; i < 99 && host.screen() == null; i++) shadowOf(Looper.getMainLooper()).runOneTask();
        return host.screen().getView().findViewById(R.id.sWebView);
    }

    int layoutListeners() {
        View content = ((ViewGroup) host.page.findViewById(android.R.id.content)).getChildAt(0);
        // Reads the observer's private listener list by reflection so the test can check that
        // every global-layout listener the screen adds is removed again.
        Object listeners = ReflectionHelpers.getField(content.getViewTreeObserver(), "mOnGlobalLayoutListeners");
        return listeners == null ? 0 : (int) ReflectionHelpers.callInstanceMethod(listeners, "size");
    }

    @Test
    public void openLiveWatchLoadsPageWithCookiesAndViews() throws Exception {
        host.call("openLiveWatch", value(new JSONObject().put("loginId", "s1").put("sign", "k1").put("roomCode", "r1").put("watchURL", URL)));
        WebView w = web();
        ShadowWebView sw = shadowOf(w);
        View root = host.screen().getView(), loading = root.findViewById(R.id.rl_loading);
        assertTrue(host.screen() instanceof LiveBrowserFragment);
        assertEquals(URL, sw.getLastLoadedUrl());
        String c = CookieManager.getInstance().getCookie(URL);
        // All three login values must be set as cookies for the watch URL itself.
        assertTrue(c, c.contains("loginId=s1") && c.contains("sign=k1") && c.contains("roomCode=r1"));
        assertTrue(w.getSettings().getUserAgentString().contains(" jalnorioAppAndroid ["));
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, w.getSettings().getMixedContentMode());
        assertTrue(LiveConfig.webLiveStatus);
        host.run(100);
        assertEquals(View.VISIBLE, loading.getVisibility());
        // An error for another resource leaves the page alone. Only an error for the main URL
        // shows the restart view, and restarting reloads once.
        sw.getWebViewClient().onReceivedError(w, WebViewClient.ERROR_HOST_LOOKUP, "x", "http://127.0.0.1:9/other.js");
        assertNull(root.findViewById(R.id.error_restart));
        sw.getWebViewClient().onReceivedError(w, WebViewClient.ERROR_HOST_LOOKUP, "x", URL);
        View restart = root.findViewById(R.id.error_restart);
        assertTrue(restart.isShown());
        restart.performClick();
        assertEquals(1, sw.getReloadInvocations());
        // A fresh page start and finish hides the loading view and removes the error view.
        sw.getWebViewClient().onPageStarted(w, URL, null);
        sw.getWebViewClient().onPageFinished(w, URL);
        assertEquals(View.GONE, loading.getVisibility());
        assertNull(root.findViewById(R.id.error_restart));
    }

    @Test
    public void bridgeTurnsAnswersRunsScriptsRefreshesAndGoesBack() throws Exception {
        // Baseline taken before opening, compared at the end after going back.
        int listeners = layoutListeners();
        // Plain JSON without the value envelope is accepted as well.
        host.call("openLiveWatch", "{\"watchURL\":\"" + URL + "\"}");
        ShadowWebView sw = shadowOf(web());
        assertEquals(URL, sw.getLastLoadedUrl());
        // The bridge object the page reaches under the name "local".
        LiveBrowserFragment.JsBridge b = (LiveBrowserFragment.JsBridge) sw.getJavascriptInterface("local");
        host.run(100);
        // "1" requests landscape and the page is then reloaded once; "0" returns to portrait.
        b.openChangeScreenKit("1");
        assertEquals(SCREEN_ORIENTATION_LANDSCAPE, host.page.getRequestedOrientation());
        assertTrue(host.waitFor(1000, () -> sw.getReloadInvocations() == 1));
        b.openChangeScreenKit("0");
        assertEquals(SCREEN_ORIENTATION_PORTRAIT, host.page.getRequestedOrientation());
        // The orientation reply reaches the page as a javascript: URL: 0 for portrait, and 1 after
        // the configuration is changed to landscape.
        b.getScreenOrientationKit();
        host.run(50);
        assertEquals("javascript:setScreenOrientationKit(0)", sw.getLastLoadedUrl());
        b.appExecScript("x()");
        assertTrue(host.webView.scripts.contains("x()"));
        // A refresh broadcast for a different URL loads something other than the watch URL; one
        // for the watch URL loads it again.
        host.app.sendBroadcast(new Intent("refresh_web_broadcast").putExtra("web_url", URL + "/other"));
        host.run(50);
        assertNotEquals(URL, sw.getLastLoadedUrl());
        host.app.sendBroadcast(new Intent("refresh_web_broadcast").putExtra("web_url", URL));
        host.run(50);
        assertEquals(URL, sw.getLastLoadedUrl());
        Configuration c = new Configuration(host.page.getResources().getConfiguration());
        c.orientation = Configuration.ORIENTATION_LANDSCAPE;
        host.page.getResources().updateConfiguration(c, null);
        b.getScreenOrientationKit();
        host.run(50);
        assertEquals("javascript:setScreenOrientationKit(1)", sw.getLastLoadedUrl());
        // goBackClick is called from a worker thread, as a JavascriptInterface call would be. The
        // screen must still close, portrait must be restored, and the layout-listener count must
        // return to the baseline.
        FutureTask<Void> bridge = new FutureTask<>(b::goBackClick, null);
        new Thread(bridge).start();
        bridge.get();
        host.run(50);
        assertNull(host.screen());
        assertEquals(SCREEN_ORIENTATION_PORTRAIT, host.page.getRequestedOrientation());
        assertEquals(listeners, layoutListeners());
    }

    @Test
    public void openLiveWebKitShowsNoNetworkAndLeavesOnDestroyPPT() throws Exception {
        // No active network, so the error view is the no-network variant with its own restart
        // button.
        shadowOf((ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        host.call("openLiveWebKit", value(new JSONObject().put("liveWebURL", URL + "/web")));
        WebView w = web();
        ShadowWebView sw = shadowOf(w);
        assertEquals(URL + "/web", sw.getLastLoadedUrl());
        host.run(100);
        sw.getWebViewClient().onReceivedError(w, WebViewClient.ERROR_HOST_LOOKUP, "x", URL + "/web");
        host.screen().getView().findViewById(R.id.notnet_restart).performClick();
        assertEquals(1, sw.getReloadInvocations());
        // Destroy_PPT sent through the listener closes the web screen.
        Tools.getInstance().listener.onController(LiveConfig.Destroy_PPT, new Bundle());
        host.run(50);
        assertNull(host.screen());
    }

    @Test
    public void closeListenerGetsEachLeaveUntilOnClean() throws Exception {
        // After closeEventListener, every Destroy_PPT is forwarded to the page as uzModuleCallback
        // with its type, in order, and both calls below are kept.
        host.call("closeEventListener", "{}");
        LiveConfig.webLiveStatus = true;
        Bundle b = new Bundle();
        b.putString("type", "1");
        Tools.getInstance().listener.onController(LiveConfig.Destroy_PPT, b);
        b.putString("type", "0");
        Tools.getInstance().listener.onController(LiveConfig.Destroy_PPT, b);
        assertEquals("[uzModuleCallback({\"type\":\"1\"}), uzModuleCallback({\"type\":\"0\"})]", host.webView.scripts.toString());
        View container = host.page.findViewById(R.id.mo_replace_container);
        // onClean is invoked by reflection. It must remove the replace container, leave the web
        // view as the only child of its parent, and clear moduleContext and webLiveStatus.
        Method onClean = UZModule.class.getDeclaredMethod("onClean");
        onClean.setAccessible(true);
        onClean.invoke(host.module);
        assertNotNull(container);
        assertNull(host.page.findViewById(R.id.mo_replace_container));
        assertEquals(1, ((ViewGroup) host.webView.getParent()).getChildCount());
        assertNull(LiveConfig.moduleContext);
        assertFalse(LiveConfig.webLiveStatus);
    }
}
