/*
 * Drives the student watch screen through LiveKitHost, using its page, backend and webView. open()
 * calls an entry method with a room model and checks the screen fragment, landscape orientation,
 * title, the stream URL the player renders and the connect notice in chat. teacher() opens a
 * second socket on the same room as role 1 to push commands the screen must react to. Players
 * render their current source as text in their first child, which video() reads.
 * LiveConfig.isCameraOpen is static, so setUp and tearDown both reset it.
 */
package com.jalnorio.wtylivekit;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnorio.wtylivekit.liveplayer.bean.TCPPTQuestionBean;
import com.jalnorio.wtylivekit.liveplayer.controller.TCVodControllerAnswer;
import com.jalnorio.wtylivekit.xiaozhibo.play.LivePPTFragment;

import livekit.host.LiveKitHost;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WatchPlayerTest {
    static final String MODEL = "{\"httpServer\":\"$SERVER\",\"loginId\":\"s1\",\"nickName\":\"Lin\",\"productCode\":\"p1\","
            + "\"roomCode\":\"r1\",\"title\":\"Physics\",\"sign\":\"k1\",\"role\":\"2\"}";
    LiveKitHost host;
    WebSocket console;
    String live;

    @Before
    public void setUp() throws Exception {
        host = new LiveKitHost().open();
        // Expected stream URL prefix; the screen and camera streams append screen.flv and
        // camera.flv.
        live = "http://" + host.backend.hostPort() + "/live/r1_";
        LiveConfig.isCameraOpen = false;
    }

    @After
    public void tearDown() throws Exception {
        // The teacher socket is made lazily, so only tests that sent a command have one to cancel.
        if (console != null) console.cancel();
        host.close();
        LiveConfig.isCameraOpen = false;
    }

    void teacher(String json) {
        // Opened on first use and then reused, so one test's commands go out on one connection in
        // order; the listener ignores every reply.
        if (console == null) console = new OkHttpClient().newWebSocket(new Request.Builder().url("ws://" + host.backend.hostPort()
                + "/webSocketServer?roomCode=r1&productCode=p1&loginId=t1&nickName=Teacher&role=1").build(), new WebSocketListener() {});
        console.send(json);
    }

    View v(int id) {
        return host.screen().getView().findViewById(id);
    }

    String text(int id) {
        // Joins all texts under the view with |, which is why the timer reads as 0|:|0|:|0|1.
        return String.join("|", LiveKitHost.texts(v(id)));
    }

    static String video(View v) {
        return ((TextView) ((ViewGroup) v).getChildAt(0)).getText().toString();
    }

    void click(int id) {
        v(id).performClick();
        // Runs the host for 40 ms so work posted by the click takes effect before the next
        // assertion.
        host.run(40);
    }

    boolean shows(int id, String s) {
        return host.waitFor(5000, () -> host.screen() != null && text(id).contains(s));
    }

    int icon(int id) {
        // Icons are compared by the resource id the drawable was created from.
        return shadowOf(((ImageView) v(id)).getDrawable()).getCreatedFromResId();
    }

    void open(String method, String params) throws Exception {
        // Orientation is reset first so the landscape check below proves this open set it.
        host.page.setRequestedOrientation(SCREEN_ORIENTATION_UNSPECIFIED);
        host.call(method, params);
        // The hardware decoding suffix marks the default decoder; turning acceleration off removes
        // it.
        assertTrue(shows(R.id.superplayer_cloud_video_view, live + "screen.flv (hardware decoding)"));
        assertTrue(host.screen() instanceof LivePPTFragment);
        assertEquals(SCREEN_ORIENTATION_LANDSCAPE, host.page.getRequestedOrientation());
        assertEquals("Physics", text(R.id.tv_title));
        assertTrue(shows(R.id.superplayer_chat_list, "聊天服务连接成功"));
    }

    void leave() {
        click(R.id.iv_back);
        assertTrue(host.waitFor(3000, () -> host.screen() == null));
        host.run(100);
    }

    @Test
    public void openWatchPlaysTheScreenStreamWithTheRoomsLikes() throws Exception {
        open("openWatch", MODEL);
        assertEquals("0", text(R.id.tv_praiseCount));
        // Two taps give a count of 2, which must survive leaving and reopening.
        click(R.id.iv_dianzan);
        click(R.id.iv_dianzan);
        assertTrue(shows(R.id.tv_praiseCount, "2"));
        leave();
        // The model may also arrive as a JSON string nested under value.param.
        open("openWatch", new JSONObject().put("value", new JSONObject().put("param", MODEL).toString()).toString());
        assertTrue(shows(R.id.tv_praiseCount, "2"));
        leave();
        // openPPTLiveWatchKit must open the same screen as openWatch.
        open("openPPTLiveWatchKit", MODEL);
    }

    @Test
    public void controllerButtonsDriveThePlayer() throws Exception {
        // Camera flag on, so the small player gets the camera stream.
        LiveConfig.isCameraOpen = true;
        host.call("closeEventListener", "{}");
        open("openWatch", MODEL);
        View screen = v(R.id.superplayer_cloud_video_view), camera = v(R.id.superplayer_small_video);
        assertEquals(live + "camera.flv", video(camera));

        // Pause appends (paused) to the screen player and swaps the button to the play icon; a
        // second tap restores both.
        click(R.id.iv_pause);
        assertTrue(video(screen).contains("(paused)"));
        assertEquals(R.drawable.ic_vod_play_normal, icon(R.id.iv_pause));
        click(R.id.iv_pause);
        assertFalse(video(screen).contains("(paused)"));
        assertEquals(R.drawable.ic_vod_pause_normal, icon(R.id.iv_pause));

        // Turning danmu off hides its layer and also flips the comment button's icon; the comment
        // button turns it back on.
        click(R.id.iv_danmuku);
        assertEquals(View.GONE, v(R.id.superplayer_danmu).getVisibility());
        assertEquals(R.drawable.ic_danmuku_off, icon(R.id.iv_danmuku));
        assertEquals(R.mipmap.comment_off, icon(R.id.iv_danmu_btn));
        click(R.id.iv_danmu_btn);
        assertEquals(View.VISIBLE, v(R.id.superplayer_danmu).getVisibility());
        assertEquals(R.mipmap.comment_on, icon(R.id.iv_danmu_btn));

        // Lock hides both bars but leaves the lock button itself visible.
        click(R.id.iv_lock);
        assertFalse(v(R.id.layout_top).isShown() || v(R.id.rl_layout_bottom).isShown());
        assertTrue(v(R.id.iv_lock).isShown());
        click(R.id.iv_lock);
        assertTrue(v(R.id.layout_top).isShown() && v(R.id.rl_layout_bottom).isShown() && v(R.id.layout_bottom).isShown());

        // The mini-screen toggle clears and hides the camera player, then restores it; with the
        // camera flag off it only shows a toast and the camera stays shown.
        click(R.id.iv_mini_screen);
        assertEquals("", video(camera));
        assertFalse(camera.isShown());
        click(R.id.iv_mini_screen);
        assertEquals(live + "camera.flv", video(camera));
        assertTrue(camera.isShown());
        LiveConfig.isCameraOpen = false;
        click(R.id.iv_mini_screen);
        assertEquals("当前摄像头关闭,暂不支持切换!", ShadowToast.getTextOfLatestToast());
        assertTrue(camera.isShown());

        // Switching acceleration off reloads the screen stream without the hardware suffix;
        // switching it on restores it.
        click(R.id.iv_more);
        assertTrue(v(R.id.vodMoreView).isShown());
        click(R.id.superplayer_switch_accelerate);
        assertTrue(shows(R.id.superplayer_cloud_video_view, live + "screen.flv"));
        assertFalse(video(screen).contains("hardware"));
        click(R.id.superplayer_switch_accelerate);
        assertTrue(video(screen).endsWith("screen.flv (hardware decoding)"));

        click(R.id.iv_snapshot);
        assertTrue(host.waitFor(3000, () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("截图已保存至")));
        // The toast text after its 6-character prefix is the saved file's path, which must be a
        // non-empty PNG in the app's Pictures folder.
        File shot = new File(ShadowToast.getTextOfLatestToast().substring(6));
        assertTrue(shot.isFile() && shot.length() > 0 && shot.getName().endsWith(".png"));
        assertEquals(host.page.getExternalFilesDir("Pictures"), shot.getParentFile());

        click(R.id.iv_comment);
        Dialog input = ShadowDialog.getLatestDialog();
        ((TextView) input.findViewById(R.id.superplayer_et_input)).setText("hello");
        // A sent comment appears in chat as nickName plus text and on the danmu layer, and the
        // dialog closes.
        input.findViewById(R.id.superplayer_btn_send).performClick();
        assertTrue(shows(R.id.superplayer_chat_list, "Lin hello"));
        assertTrue(text(R.id.superplayer_danmu).contains("hello"));
        assertFalse(input.isShowing());
        // After the teacher's cmd 5 ban, tapping comment only toasts and opens no dialog, so the
        // latest dialog is still the old one.
        teacher("{\"cmd\":5,\"isCanSay\":false}");
        assertTrue(shows(R.id.superplayer_chat_list, "全员禁言已开启"));
        click(R.id.iv_comment);
        assertEquals("您已被禁言", ShadowToast.getTextOfLatestToast());
        assertSame(input, ShadowDialog.getLatestDialog());

        leave();
        // Leaving clears both players and calls the page back with type 1.
        assertEquals("", video(screen) + video(camera));
        assertTrue(host.webView.scripts.contains("uzModuleCallback({\"type\":\"1\"})"));
    }

    @Test
    public void timerCountsDownAndUp() throws Exception {
        open("openWatch", MODEL);
        // The question template ends at limitTime, so each use appends the limit and the closing
        // brace.
        String q = "{\"cmd\":17,\"productCode\":\"p1\",\"roomCode\":\"r1\",\"loginId\":\"t1\",\"nickName\":\"T\",\"timePoint\":0,"
                + "\"type\":1,\"rightAnswer\":\"A\",\"id\":7,\"createTime\":0,\"items\":\"x|y\",\"limitTime\":";
        // limitTime 2 counts down: the timer reads 0:0:01, then the timer and fold button hide and
        // the chat list shows again.
        teacher(q + "2}");
        assertTrue(shows(R.id.checkTextViewGroup, "A. x|B. y"));
        host.run(40);
        ViewGroup options = (ViewGroup) v(R.id.checkTextViewGroup);
        for (int i = 0; i < options.getChildCount(); i++) {
            assertTrue(options.getChildAt(i).getWidth() > 0 && options.getChildAt(i).getHeight() > 0);
        }
        assertTrue(shows(R.id.layout_timer, "0|:|0|:|0|1"));
        assertTrue(host.waitFor(3000, () -> !v(R.id.layout_timer).isShown() && !v(R.id.iv_fold).isShown()));
        assertTrue(v(R.id.superplayer_chat_list).isShown());
        // limitTime 0 counts up from 1, and a repeated question restarts the count at 1.
        teacher(q + "0}");
        assertTrue(shows(R.id.layout_timer, "0|:|0|:|0|1"));
        assertTrue(shows(R.id.layout_timer, "0|:|0|:|0|2"));
        teacher(q + "0}");
        assertTrue(shows(R.id.layout_timer, "0|:|0|:|0|1"));
        // 1.5 s after reading 1 the timer must read exactly 2, so the earlier count-up was
        // replaced rather than left running too.
        host.run(1500);
        assertEquals("0|:|0|:|0|2", text(R.id.layout_timer));

        ((ViewGroup) v(R.id.checkTextViewGroup)).getChildAt(0).performClick();
        // After an option is picked, cmd 28 and a new question restart the timer, and the commit
        // text must not be opaque white.
        teacher("{\"cmd\":28}");
        teacher(q + "0}");
        assertTrue(shows(R.id.layout_timer, "0|:|0|:|0|1"));
        assertNotEquals(0xFFFFFFFF, ((TextView) v(R.id.answer_commit)).getCurrentTextColor());

        // A standalone answer controller grades against its own bean: picking A where rightAnswer
        // is A shows the correct-answer result.
        TCVodControllerAnswer answer = new TCVodControllerAnswer(host.page);
        host.page.addContentView(answer, new ViewGroup.LayoutParams(-1, -1));
        answer.initAnswerLayout(ControllerViewsTest.bean(TCPPTQuestionBean.class, "{data:{question:{id:7,type:1,rightAnswer:'A',items:'x|y'}}}"));
        ((ViewGroup) answer.findViewById(R.id.checkTextViewGroup)).getChildAt(0).performClick();
        answer.findViewById(R.id.answer_commit).performClick();
        assertTrue(host.waitFor(5000, () -> LiveKitHost.texts(answer.findViewById(R.id.layout_result)).contains("知识掌握的不错哦")));
    }
}
