// Host example: plays the APICloud engine's part under Robolectric. It starts the live backend
// replacement, creates the page activity with its UZWebView, runs LiveFrameDelegate (create,
// resume), creates ApiLiveUZModule, calls one jsmethod_ with JSON parameters, starts the services
// the module asked for, lets the main looper run and prints what the user would see.
package livekit.host;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.jalnorio.webkit.baselib.constant.BaseConstants;
import com.jalnorio.wtylivekit.ApiLiveUZModule;
import com.jalnorio.wtylivekit.LiveFrameDelegate;
import com.jalnorio.wtylivekit.R;
import com.jalnorio.wtylivekit.uzListener.Tools;
import com.jalnorio.wtylivekit.xiaozhibo.common.TCLiveRoomMgr;
import com.jalnorio.wtylivekit.xiaozhibo.push.service.SocketService;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.AppInfo;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import livekit.backend.LiveBackend;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LiveKitHost {
    public final LiveBackend backend = new LiveBackend();
    public final LiveFrameDelegate delegate = new LiveFrameDelegate();
    public final AppInfo appInfo = new AppInfo();
    public Application app;
    public Activity page;
    public UZWebView webView;
    public ApiLiveUZModule module;
    public ServiceController<SocketService> socketService;

    /** Starts the backend and the app, then opens the page with the module on it. */
    public LiveKitHost open() throws Exception {
        // Each run is a new app process: the module's process-wide singletons start empty.
        Tools.getInstance().listener = null;
        Field liveRoom = TCLiveRoomMgr.class.getDeclaredField("liveRoom");
        liveRoom.setAccessible(true);
        liveRoom.set(null, null);
        backend.start();
        System.setProperty("livekit.server", backend.baseUrl());
        app = RuntimeEnvironment.getApplication();
        // A device always gives the app its native library folder; Fresco's SoLoader reads it.
        app.getApplicationInfo().nativeLibraryDir = app.getCacheDir().getPath();
        delegate.onApplicationCreate(app, appInfo);
        page = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout window = new RelativeLayout(page);
        webView = new UZWebView(page);
        window.addView(webView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        page.setContentView(window);
        delegate.onActivityResume(page, appInfo);
        module = new ApiLiveUZModule(webView);
        return this;
    }

    /** Calls jsmethod_NAME as the page would; "$SERVER" in the parameters stands for the backend's host:port. */
    public UZModuleContext call(String name, String params) throws Exception {
        UZModuleContext context = new UZModuleContext(webView, new JSONObject(params.replace("$SERVER", backend.hostPort())));
        ApiLiveUZModule.class.getMethod("jsmethod_" + name, UZModuleContext.class).invoke(module, context);
        return context;
    }

    /** Lets the main looper and the app's services run for about ms milliseconds. */
    public void run(long ms) {
        waitFor(ms, () -> false);
    }

    /** Runs like run(ms) until done holds; false when it never did. */
    public boolean waitFor(long ms, BooleanSupplier done) {
        for (long t = 0; t < ms; t += 20) {
            runServices();
            if (done.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        return done.getAsBoolean();
    }

    /** The engine starts and stops the services the module asks for (one instance, as on a device). */
    private void runServices() {
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (socketService == null) socketService = Robolectric.buildService(SocketService.class, i).create();
            socketService.startCommand(0, 1);
        }
        while (shadowOf(app).getNextStoppedService() != null) {
            if (socketService != null) socketService.destroy();
            socketService = null;
        }
    }

    /** The module's screen on top of the page, or null. */
    public Fragment screen() {
        return BaseConstants.fragmentManager.findFragmentById(R.id.mo_replace_container);
    }

    /** The texts of the shown TextViews under v, in order. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    public void print() {
        Fragment screen = screen();
        System.out.println("== screen on top: " + (screen == null ? "the page" : screen.getClass().getSimpleName()));
        System.out.println("== visible texts: " + texts(page.getWindow().getDecorView()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog: " + texts(dialog.getWindow().getDecorView()));
        }
        System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
        System.out.println("== page received: " + webView.scripts);
    }

    public void close() throws Exception {
        if (socketService != null) socketService.destroy();
        Method onClean = UZModule.class.getDeclaredMethod("onClean");
        onClean.setAccessible(true);
        onClean.invoke(module);
        backend.shutdown();
        System.clearProperty("livekit.server");
        Fresco.shutDown();
    }

    @Test
    public void run() throws Exception {
        open();
        call(System.getProperty("livekit.jsmethod", "openWatch"), System.getProperty("livekit.params",
                "{\"httpServer\":\"$SERVER\",\"loginId\":\"s1\",\"nickName\":\"Lin\",\"productCode\":\"p1\",\"roomCode\":\"r1\",\"title\":\"Physics\",\"sign\":\"k1\",\"role\":\"2\"}"));
        run(Long.getLong("livekit.ms", 3000));
        print();
        close();
    }
}
