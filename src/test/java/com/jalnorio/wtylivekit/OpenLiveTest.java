/*
 * End-to-end tests of opening the teacher's broadcast through LiveKitHost, with host.backend on
 * the other end. The publisher helper waits for the screen and its title, a closed loading dialog,
 * the preview showing the push target, and the socket's connect notice in the chat. check() asks
 * the server for the room's liveStatus so that class start and end are confirmed from the server's
 * side.
 */
package com.jalnorio.wtylivekit;

import android.app.Dialog;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnorio.webkit.baselib.constant.BaseConstants;
import com.jalnorio.wtylivekit.xiaozhibo.login.LiveModel;
import com.jalnorio.wtylivekit.xiaozhibo.login.TCUserMgr;
import com.jalnorio.wtylivekit.xiaozhibo.push.camera.TCLivePublisherFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import livekit.host.LiveKitHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OpenLiveTest {
    private static final String TEACHER = "{\"httpServer\":\"$SERVER\",\"loginId\":\"t1\",\"nickName\":\"Teacher\","
            + "\"productCode\":\"p1\",\"roomCode\":\"r1\",\"title\":\"Physics\",\"sign\":\"k1\",\"role\":\"1\"}";
    private LiveKitHost host;

    @Before
    public void open() throws Exception {
        host = new LiveKitHost().open();
    }

    @After
    public void close() throws Exception {
        host.close();
    }

    private void openLive() throws Exception {
        host.call("openLive", new JSONObject().put("value", new JSONObject().put("param", TEACHER).toString()).toString());
    }

    private View view(int id) {
        return host.screen().getView().findViewById(id);
    }

    /**
     * In this setup the preview's first child is a TextView whose text names the current push
     * target, or is empty once stopped.
     */
    private TextView video() {
        return (TextView) ((ViewGroup) view(R.id.publisher_video)).getChildAt(0);
    }

    private void publisher(String title, String stream) {
        assertTrue(host.waitFor(5000, () -> host.screen() instanceof TCLivePublisherFragment));
        assertEquals(title, ((TextView) view(R.id.publisher_title)).getText().toString());
        assertFalse(ApiLiveUZModule.loadingDialog.isShowing());
        // Expected push target: the backend's rtmp address, then /live/, then the stream name, for
        // example r1_camera for room r1.
        String push = "camera -> rtmp://" + host.backend.hostPort() + "/live/" + stream;
        assertTrue(host.waitFor(5000, () -> video().getText().toString().equals(push)));
        assertTrue(host.waitFor(5000, () -> chat().contains("聊天服务连接成功")));
    }

    private List<String> chat() {
        ListView list = (ListView) view(R.id.publisher_chat_list);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
        }
        return out;
    }

    private String check() {
        // A one-element array lets the anonymous callback hand back a value: liveStatus on
        // success, or the code followed by the message on failure.
        String[] got = {null};
        TCUserMgr.getInstance().initRoomFromWeb(new TCUserMgr.Callback() {
            public void onSuccess(JSONObject reply) {
                got[0] = reply.optJSONObject("data").optString("liveStatus");
            }

            public void onFailure(int code, String msg) {
                got[0] = code + msg;
            }
        });
        // The result of waitFor is ignored; on a timeout null is returned, and roomIs then polls
        // again.
        host.waitFor(5000, () -> got[0] != null);
        return got[0];
    }

    private void roomIs(String status) {
        // Polls check() for up to five seconds until the server reports the wanted status.
        assertTrue(status, host.waitFor(5000, () -> status.equals(check())));
    }

    private void classButton(String after) {
        view(R.id.publisher_class).performClick();
        assertEquals(after, ((TextView) view(R.id.publisher_class)).getText().toString());
    }

    @Test
    public void teacherOpensFreeRoomRunsClassChatsAndLeavesByBack() throws Exception {
        openLive();
        publisher("Physics", "r1_camera");
        TCLivePublisherFragment teacher = (TCLivePublisherFragment) host.screen();

        classButton("下课");
        roomIs("s");
        // Opening again while a class runs must show the room-occupied dialog and keep the running
        // screen as the only back-stack entry.
        openLive();
        assertTrue(host.waitFor(5000, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && LiveKitHost.texts(d.getWindow().getDecorView()).contains("当前房间已被占用");
        }));
        assertFalse(ApiLiveUZModule.loadingDialog.isShowing());
        assertEquals(teacher, host.screen());
        assertEquals(1, BaseConstants.fragmentManager.getBackStackEntryCount());

        classButton("上课");
        roomIs("e");

        ((EditText) view(R.id.publisher_input)).setText("hi[微笑]");
        view(R.id.publisher_send).performClick();
        assertTrue(host.waitFor(5000, () -> chat().contains("Teacher hi[微笑]")));
        ListView list = (ListView) view(R.id.publisher_chat_list);
        Spanned line = (Spanned) ((TextView) list.getAdapter().getView(list.getCount() - 1, null, list)).getText();
        assertEquals(1, line.getSpans(0, line.length(), ImageSpan.class).length);
        assertEquals("", ((TextView) view(R.id.publisher_input)).getText().toString());

        classButton("下课");
        roomIs("s");
        TextView video = video();
        // Back while a class runs: leaving must stop the socket service, clear the push target and
        // end the class on the server (status e).
        teacher.getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(host.waitFor(5000, () -> host.screen() == null && host.socketService == null));
        assertEquals("", video.getText().toString());
        roomIs("e");
    }

    @Test
    public void openLiveKitCopiesSingleFieldsAndRefusedCheckToasts() throws Exception {
        // openLiveKit takes the fields unwrapped, without the value/param envelope.
        host.call("openLiveKit", TEACHER.replace("r1", "r2").replace("Physics", "Math"));
        publisher("Math", "r2_camera");
        view(R.id.publisher_close).performClick();
        assertTrue(host.waitFor(5000, () -> host.screen() == null && host.socketService == null));

        // With no roomCode the open stops at a toast, yet the given fields still land in the
        // shared LiveModel, replacing the earlier room, so roomCode is now empty.
        host.call("openLive", "{\"sign\":\"k1\",\"productCode\":\"p1\",\"loginId\":\"t3\",\"title\":\"Art\"}");
        assertTrue(host.waitFor(5000, () -> "房间号不能为空".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(ApiLiveUZModule.loadingDialog.isShowing());
        assertNull(host.screen());
        LiveModel m = TCUserMgr.getInstance().getLiveModel();
        assertEquals("t3|Art|k1|p1|", m.getLoginId() + "|" + m.getTitle() + "|" + m.getSign() + "|" + m.getProductCode() + "|" + m.getRoomCode());

        // A request lacking sign and loginId ends in the network-failure toast, again with the
        // loading dialog closed.
        host.call("openLive", "{\"productCode\":\"p1\",\"roomCode\":\"r3\"}");
        assertTrue(host.waitFor(5000, () -> "网络请求失败".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(ApiLiveUZModule.loadingDialog.isShowing());
        ShadowToast.reset();
        // With livekit.server pointed at an unreachable address, a full teacher payload gets the
        // same toast and no screen opens.
        System.setProperty("livekit.server", "http://127.0.0.1:9");
        host.call("openLive", TEACHER);
        assertTrue(host.waitFor(5000, () -> "网络请求失败".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(ApiLiveUZModule.loadingDialog.isShowing());
        assertNull(host.screen());
    }
}
