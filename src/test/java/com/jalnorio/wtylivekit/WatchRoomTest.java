/*
 * Opens the watch screen as student s1 and drives it from a RoomConsole acting as teacher t1 on
 * the same room, covering chat, bans, likes, class status, leaving and answer grading. open()
 * waits until the fragment view exists, the teacher socket is open, the connect notice is in chat
 * and the screen player has a stream. say() sends one teacher command and waits up to 5 s for its
 * visible effect. chat() asks the adapter for every row, so it also reads rows the ListView has
 * not laid out.
 */
package com.jalnorio.wtylivekit;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnorio.wtylivekit.uzListener.Tools;
import com.jalnorio.wtylivekit.xiaozhibo.play.LivePPTFragment;
import com.jalnorio.wtylivekit.xiaozhibo.push.service.SocketService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import livekit.host.LiveKitHost;
import okhttp3.HttpUrl;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class WatchRoomTest {
    private LiveKitHost host;
    private RoomConsole room;

    @Before
    public void open() throws Exception {
        host = new LiveKitHost().open();
        host.call("closeEventListener", "{}");
        host.call("openWatch", "{\"httpServer\":\"$SERVER\",\"loginId\":\"s1\",\"nickName\":\"Lin\",\"productCode\":\"p1\","
                + "\"roomCode\":\"r1\",\"title\":\"Physics\",\"sign\":\"k1\",\"role\":\"2\"}");
        room = new RoomConsole(host.backend.hostPort());
        assertTrue(host.waitFor(8000, () -> host.screen() != null && host.screen().getView() != null && room.open
                && chat().contains("聊天服务连接成功") && !stream(R.id.superplayer_cloud_video_view).isEmpty()));
    }

    @After
    public void close() throws Exception {
        room.close();
        host.close();
    }

    private <T extends View> T v(int id) {
        return host.screen().getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) v(id)).getText().toString();
    }

    private String stream(int id) {
        return ((TextView) ((ViewGroup) v(id)).getChildAt(0)).getText().toString();
    }

    private boolean shown(int id) {
        return v(id).getVisibility() == View.VISIBLE;
    }

    private List<String> chat() {
        ListView l = v(R.id.superplayer_chat_list);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            out.add(((TextView) l.getAdapter().getView(i, null, l)).getText().toString());
        }
        return out;
    }

    /**
     * Builds a cmd 17 question; for type 2, items is empty and rightAnswer holds the expected
     * text, with | separating blanks.
     */
    private static String question(int id, int type, String items, String right, int limit) {
        return "{\"cmd\":17,\"id\":" + id + ",\"type\":" + type + ",\"items\":\"" + items + "\",\"rightAnswer\":\"" + right
                + "\",\"limitTime\":" + limit + ",\"productCode\":\"p1\",\"roomCode\":\"r1\",\"loginId\":\"t1\","
                + "\"nickName\":\"Teacher\",\"timePoint\":0,\"createTime\":0}";
    }

    private void say(String json, BooleanSupplier then) {
        room.send(json);
        // The command is the failure message, so a timeout names the command that had no effect.
        assertTrue(json, host.waitFor(5000, then));
    }

    @Test
    public void chatNoticesBansAndLikes() {
        // The service's socket must point at the host's backend for room r1.
        HttpUrl url = SocketService.getWebSocket().request().url();
        assertEquals(host.backend.hostPort(), url.host() + ":" + url.port());
        assertEquals("r1", url.queryParameter("roomCode"));
        // barrage 1 also puts the message on the danmu layer; barrage 0 keeps it to chat only.
        say("{\"cmd\":1,\"msg\":\"hello\",\"barrage\":1}", () -> chat().contains("Teacher hello"));
        assertEquals(asList("hello"), LiveKitHost.texts(v(R.id.superplayer_danmu)));
        say("{\"cmd\":1,\"msg\":\"quiet\",\"barrage\":0}", () -> chat().contains("Teacher quiet"));
        assertFalse(LiveKitHost.texts(v(R.id.superplayer_danmu)).contains("quiet"));
        say("{\"cmd\":2,\"note\":\"exam\"}", () -> chat().contains("公告: exam"));
        // cmd 4 naming this user's loginId sets the static input ban.
        say("{\"cmd\":4,\"loginId\":\"s1\",\"isCanSay\":false}", () -> chat().contains("系统: 您已被禁言"));
        assertTrue(LiveConfig.mInputBan);
        // A cmd 4 for another user must add no chat line and leave the ban set: the next notice is
        // the only new line.
        int lines = chat().size();
        room.send("{\"cmd\":4,\"loginId\":\"s2\",\"isCanSay\":true}");
        say("{\"cmd\":2,\"note\":\"next\"}", () -> chat().contains("公告: next"));
        assertEquals(lines + 1, chat().size());
        assertTrue(LiveConfig.mInputBan);
        say("{\"cmd\":5,\"isCanSay\":false}", () -> chat().contains("系统: 全员禁言已开启"));
        say("{\"cmd\":5,\"isCanSay\":true}", () -> chat().contains("系统: 全员禁言已关闭"));
        // cmd 29 without a count adds one like; cmd 30 sets the total, shown abbreviated, so 1500
        // reads 1.5k.
        say("{\"cmd\":29}", () -> text(R.id.tv_praiseCount).equals("1"));
        say("{\"cmd\":30,\"praiseCount\":1500}", () -> text(R.id.tv_praiseCount).equals("1.5k"));
    }

    @Test
    public void classStatusAndLeaving() {
        // The reminder is forced visible so the class-start command can be seen hiding it.
        v(R.id.liveReminderView).setVisibility(View.VISIBLE);
        // mode 1 with vside 1 shows both players, the small one on the camera stream.
        say("{\"cmd\":11,\"mode\":1,\"vside\":1,\"start\":\"s\"}", () -> !shown(R.id.liveReminderView));
        assertTrue(shown(R.id.superPlayerView) && shown(R.id.superplayer_small_video));
        assertEquals("http://" + host.backend.hostPort() + "/live/r1_camera.flv", stream(R.id.superplayer_small_video));
        View camera = v(R.id.superplayer_small_video);
        int left = ((ViewGroup.MarginLayoutParams) camera.getLayoutParams()).leftMargin;
        // Dragging the camera view 100 px right must move its left margin by exactly 100.
        camera.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        camera.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 110, 10, 0));
        assertEquals(left + 100, ((ViewGroup.MarginLayoutParams) camera.getLayoutParams()).leftMargin);
        // vside 0 clears and hides the camera player.
        say("{\"cmd\":11,\"mode\":1,\"vside\":0,\"start\":\"s\"}", () -> stream(R.id.superplayer_small_video).isEmpty());
        assertFalse(shown(R.id.superplayer_small_video));
        // mode 0 is reported to the page as type 0 and sets pptLiveStatus; start e clears it.
        say("{\"cmd\":11,\"mode\":0,\"vside\":0,\"start\":\"s\"}",
                () -> host.webView.scripts.contains("uzModuleCallback({\"type\":\"0\"})"));
        assertTrue(LiveConfig.pptLiveStatus);
        say("{\"cmd\":11,\"mode\":1,\"vside\":0,\"start\":\"e\"}", () -> !LiveConfig.pptLiveStatus);
        // Back must tear down both the socket service and the fragment.
        v(R.id.iv_back).performClick();
        assertTrue(host.waitFor(3000, () -> host.socketService == null && host.screen() == null));

        // Switch_fragment with no screen open opens the PPT watch screen, a second one keeps it
        // with the player shown, and Destroy_WEB closes it.
        Tools.getInstance().listener.onController(LiveConfig.Switch_fragment, new Bundle());
        assertTrue(host.waitFor(5000, () -> host.screen() instanceof LivePPTFragment && host.screen().getView() != null));
        Tools.getInstance().listener.onController(LiveConfig.Switch_fragment, new Bundle());
        assertTrue(shown(R.id.superPlayerView));
        Tools.getInstance().listener.onController(LiveConfig.Destroy_WEB, new Bundle());
        assertTrue(host.waitFor(3000, () -> host.screen() == null));
    }

    @Test
    public void answersAreGradedAndSentToTheRoom() throws Exception {
        // A 30 s limit counts down, so 0:0:29 shows one second passed; the chat list is hidden
        // while the question is up.
        say(question(7, 1, "a|b|c", "B", 30),
                () -> shown(R.id.rl_answer_bottom) && String.join("", LiveKitHost.texts(v(R.id.layout_timer))).equals("0:0:29"));
        assertEquals(asList("A. a", "B. b", "C. c"), LiveKitHost.texts(v(R.id.checkTextViewGroup)));
        assertFalse(shown(R.id.superplayer_chat_list));
        ((ViewGroup) v(R.id.checkTextViewGroup)).getChildAt(1).performClick();
        // Option index 1 is B, which matches rightAnswer, so one cmd 19 reaches the room with
        // rightFlag 1 and question id 7.
        v(R.id.answer_commit).performClick();
        assertTrue(host.waitFor(5000, () -> text(R.id.tv_answer_result).equals("知识掌握的不错哦") && room.cmd(19).size() == 1
                && !shown(R.id.rl_answer_bottom)));
        JSONObject graded = room.cmd(19).get(0);
        assertEquals("s1 B 1 7", graded.getString("loginId") + " " + graded.getString("answer") + " "
                + graded.getInt("rightFlag") + " " + graded.getInt("questionId"));

        // Picking A against rightAnswer B is graded wrong, and the result text names B.
        say(question(8, 1, "a|b", "B", 30),
                () -> LiveKitHost.texts(v(R.id.checkTextViewGroup)).size() == 2);
        ((ViewGroup) v(R.id.checkTextViewGroup)).getChildAt(0).performClick();
        v(R.id.answer_commit).performClick();
        assertTrue(host.waitFor(5000, () -> text(R.id.tv_answer_result).equals("正确答案是  B  哦") && room.cmd(19).size() == 2
                && !shown(R.id.rl_answer_bottom)));
        assertEquals(0, room.cmd(19).get(1).getInt("rightFlag"));

        // Type 2 with two |-separated answers shows two inputs; their values are joined with | and
        // graded right.
        say(question(9, 2, "", "x|y", 0),
                () -> shown(R.id.ll_answer_text) && shown(R.id.et_input_answer_two) && shown(R.id.rl_answer_bottom));
        ((TextView) v(R.id.et_input_answer_one)).setText("x");
        ((TextView) v(R.id.et_input_answer_two)).setText("y");
        v(R.id.answer_commit).performClick();
        assertTrue(host.waitFor(5000, () -> text(R.id.tv_answer_result).equals("知识掌握的不错哦") && room.cmd(19).size() == 3
                && !shown(R.id.rl_answer_bottom)));
        assertEquals("x|y 1", room.cmd(19).get(2).getString("answer") + " " + room.cmd(19).get(2).getInt("rightFlag"));

        // A fill-in with one answer shows a single input; cmd 28 then hides the panel and timer
        // and shows chat again.
        say(question(10, 2, "", "z", 60),
                () -> shown(R.id.rl_answer_bottom) && shown(R.id.layout_timer) && !shown(R.id.et_input_answer_two));
        say("{\"cmd\":28}", () -> !shown(R.id.rl_answer_bottom) && !shown(R.id.layout_timer) && shown(R.id.superplayer_chat_list));
    }
}
