/*
 * Robolectric tests that WebViewActivity and LiveWebDialog load their page, expose a JsBridge to
 * it under the name "local", change the requested orientation on openChangeScreenKit("1") and
 * openChangeScreenKit("0"), and leave on goBackClick. Each test runs against a fresh LiveKitHost
 * that is opened before it and closed after it. Bridge calls that touch the UI are made the way a
 * web view makes them, on a background thread, and host.run then lets the main looper deliver the
 * work they posted before the assertions run.
 */
package com.jalnorio.wtylivekit;

import android.app.Activity;
import android.app.Fragment;
import android.content.res.Configuration;
import android.webkit.WebView;

import com.jalnorio.webkit.baselib.manager.ScreenManager;
import com.jalnorio.wtylivekit.xiaozhibo.play.LiveWebDialog;
import com.jalnorio.wtylivekit.xiaozhibo.play.WebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.FutureTask;

import livekit.host.LiveKitHost;

import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
    LiveKitHost host;

    @Before
    public void open() throws Exception {
        host = new LiveKitHost().open();
    }

    @After
    public void close() throws Exception {
        host.close();
    }

    /**
     * Fails the test when the web view last loaded a different URL. Otherwise it returns the
     * object the page registered under the JavaScript name "local", which the callers cast to
     * their JsBridge type.
     */
    Object bridge(ShadowWebView w, String url) {
        assertEquals(url, w.getLastLoadedUrl());
        return w.getJavascriptInterface("local");
    }

    /** Calls the page's bridge method as the web view does: on a background thread. */
    void onBridge(Runnable call) throws Exception {
        // FutureTask.get blocks until the call has finished and rethrows its exception wrapped in
        // ExecutionException, so a failing bridge method fails the test.
        FutureTask<Void> bridge = new FutureTask<>(call, null);
        new Thread(bridge).start();
        bridge.get();
        // The 50 ms of looper time let any task the call posted to the main thread run before the
        // caller asserts.
        host.run(50);
    }

    @Test
    public void webViewActivityLoadsItsPageAndTurns() throws Exception {
        Activity a = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        WebViewActivity.JsBridge b = (WebViewActivity.JsBridge) bridge(shadowOf((WebView) a.findViewById(R.id.sWebView)),
                "http://192.168.45.167/room/student/kckj/e47a5ad7166c431c");
        b.openChangeScreenKit("1");
        assertEquals(SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        b.openChangeScreenKit("0");
        assertEquals(SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
        // ScreenManager commits its transaction asynchronously, so the looper must run before
        // host.screen() can find the pushed fragment.
        ScreenManager.pushScreen(Fragment.class);
        host.run(50);
        assertNotNull(host.screen());
        // goBackClick is expected to pop the screen pushed above, leaving no fragment in the
        // container.
        onBridge(b::goBackClick);
        assertNull(host.screen());
    }

    @Test
    public void liveWebDialogLoadsItsPageTurnsAndCloses() throws Exception {
        LiveWebDialog d = new LiveWebDialog(host.page);
        d.show();
        ShadowWebView w = shadowOf((WebView) d.findViewById(R.id.sWebView));
        LiveWebDialog.JsBridge b = (LiveWebDialog.JsBridge) bridge(w, "http://203.0.113.10/room/student/demo/62de24641e1f4b7d");
        b.openChangeScreenKit("1");
        assertEquals(SCREEN_ORIENTATION_LANDSCAPE, host.page.getRequestedOrientation());
        host.run(50);
        // After the landscape request and a looper run, the test expects exactly one reload of the
        // web view.
        assertEquals(1, w.getReloadInvocations());
        b.openChangeScreenKit("0");
        assertEquals(SCREEN_ORIENTATION_PORTRAIT, host.page.getRequestedOrientation());
        b.openChangeScreenKit("1");
        // Sets the resources' configuration to landscape, as a device does after turning.
        // goBackClick then runs while the page reports landscape, and the test expects the dialog
        // to be dismissed and portrait to be requested again.
        Configuration c = new Configuration(host.page.getResources().getConfiguration());
        c.orientation = Configuration.ORIENTATION_LANDSCAPE;
        host.page.getResources().updateConfiguration(c, null);
        onBridge(b::goBackClick);
        assertFalse(d.isShowing());
        assertEquals(SCREEN_ORIENTATION_PORTRAIT, host.page.getRequestedOrientation());
    }
}
