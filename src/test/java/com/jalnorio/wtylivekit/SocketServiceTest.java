/*
 * Runs SocketService against a local MockWebServer that stands in for the chat backend, with this
 * class as the service's LiveMessageListener. open() starts the server on a known free port, gives
 * TCUserMgr a room model pointing at it, creates the service and waits for both the server-side
 * peer and the connect notice. Each test then pushes frames through peer and reads the resulting
 * Bundles from got, or checks the JSON the service sent, collected in sent. Socket threads and the
 * test thread share these counters and lists, hence the volatile fields and copy-on-write lists.
 */
package com.jalnorio.wtylivekit;

import android.os.Bundle;
import android.os.SystemClock;

import com.jalnorio.wtylivekit.liveplayer.bean.TCPPTQuestionBean;
import com.jalnorio.wtylivekit.liveplayer.bean.TCPPTResultBean;
import com.jalnorio.wtylivekit.roomutil.commondef.SockectMsgModel;
import com.jalnorio.wtylivekit.roomutil.commondef.SockectStartModel;
import com.jalnorio.wtylivekit.roomutil.commondef.SocketCMD29Model;
import com.jalnorio.wtylivekit.roomutil.commondef.SocketCMD30Model;
import com.jalnorio.wtylivekit.xiaozhibo.login.TCUserMgr;
import com.jalnorio.wtylivekit.xiaozhibo.push.service.SocketService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import livekit.host.LiveKitHost;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.jalnorio.wtylivekit.xiaozhibo.push.service") // SocketService reads the looper clock
public class SocketServiceTest implements SocketService.LiveMessageListener {
    /**
     * Bundles passed to updateMsg in arrival order; receive() finds a new one by the size taken
     * before sending.
     */
    private final List<Bundle> got = new CopyOnWriteArrayList<>();
    /**
     * Every frame the service sent to the mock server, parsed on the server's socket thread.
     */
    private final List<JSONObject> sent = new CopyOnWriteArrayList<>();
    /**
     * Server end of the current connection, set in onOpen; tests null it before a reconnect so
     * they can wait for the new one.
     */
    private volatile WebSocket peer;
    private volatile int connected;
    private volatile int timeOuts;
    /**
     * When set, the dispatcher takes the upgrade request but never answers it, so the service's
     * connect attempt can only time out.
     */
    private volatile boolean hang;
    private MockWebServer server;
    private LiveKitHost host;
    private ServiceController<SocketService> service;

    @Before
    public void open() throws Exception {
        host = new LiveKitHost().open();
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis()); // the looper clock reads as the wall clock
        // Takes a free port from the OS and releases it so start() can bind that number; a server
        // restarted on it is then at the address the service already holds.
        ServerSocket free = new ServerSocket(0);
        free.close();
        server = start(free.getLocalPort()); // a given port lets the server come back on it
        // The upgrade path asserted below is built from exactly these loginId, nickName,
        // productCode, roomCode and role values.
        TCUserMgr.getInstance().setLiveModel("{\"httpServer\":\"127.0.0.1:" + server.getPort() + "\",\"loginId\":\"s1\","
                + "\"nickName\":\"Lin\",\"productCode\":\"p1\",\"roomCode\":\"r1\",\"role\":\"2\"}");
        SocketService.setLiveMsgListener(this);
        service = Robolectric.buildService(SocketService.class).create();
        // A test may only push frames once the server-side peer exists and the listener has seen
        // the connect notice.
        assertTrue(host.waitFor(5000, () -> peer != null && notices().contains("聊天服务连接成功")));
        assertEquals(1, connected);
        // The first recorded request is the service's upgrade request.
        assertEquals("/webSocketServer?roomCode=r1&productCode=p1&loginId=s1&nickName=Lin&role=2",
                server.takeRequest().getPath());
    }

    @After
    public void close() throws Exception {
        service.destroy();
        // The listener is held statically, so it is cleared here to stop this instance getting
        // callbacks in later tests.
        SocketService.setLiveMsgListener(null);
        stop();
        host.close();
    }

    @Override
    public void updateMsg(Bundle msg) {
        got.add(msg);
    }

    @Override
    public void socketConnected() {
        connected++;
    }

    @Override
    public void connectedTimeOut() {
        timeOuts++;
    }

    @Override
    public void roomNotExist() {
    }

    private MockWebServer start(int port) throws IOException {
        MockWebServer s = new MockWebServer();
        s.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (hang) return new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE); // takes it, never answers
                return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
                    @Override
                    public void onOpen(WebSocket ws, Response r) {
                        peer = ws;
                    }

                    @Override
                    public void onClosing(WebSocket ws, int code, String reason) {
                        // Answers the service's close frame with a normal close so its side of the
                        // handshake completes.
                        ws.close(1000, null);
                    }

                    @Override
                    public void onMessage(WebSocket ws, String text) {
                        try {
                            // Runs on the server's socket thread; a frame that is not JSON throws
                            // there rather than in the test.
                            sent.add(new JSONObject(text));
                        } catch (Exception e) {
                            throw new AssertionError(text, e);
                        }
                    }
                });
            }
        });
        s.start(InetAddress.getByName("127.0.0.1"), port);
        return s;
    }

    private void stop() {
        try {
            server.shutdown();
        } catch (IOException ignored) { // a socket thread winding down
        }
    }

    private List<String> notices() {
        List<String> out = new ArrayList<>();
        for (Bundle b : got) {
            // Bundles with no data string are the service's own notices; their text is the msg of
            // the SockectMsgModel.
            if (b.getString("data") == null) out.add(((SockectMsgModel) b.getSerializable("model")).getData().getMsg());
        }
        return out;
    }

    private Bundle receive(String data) {
        // got.get(n) is taken as this frame's Bundle, so no other Bundle may arrive meanwhile; its
        // data string must equal the object sent, verbatim.
        int n = got.size();
        // Wraps the object in the code 200 envelope that the service passes on.
        peer.send("{\"code\":200,\"data\":" + data + "}");
        assertTrue(data, host.waitFor(3000, () -> got.size() > n));
        Bundle b = got.get(n);
        assertEquals(data, b.getString("data"));
        return b;
    }

    private JSONObject sent(int cmd) {
        // Returns the first frame with that cmd, so a later frame with the same cmd is never
        // checked.
        assertTrue(host.waitFor(3000, () -> sent.stream().anyMatch(o -> o.optInt("cmd") == cmd)));
        return sent.stream().filter(o -> o.optInt("cmd") == cmd).findFirst().get();
    }

    @Test
    public void handsEachCmdOverParsedIntoItsModel() {
        assertTrue(receive("{\"cmd\":11,\"start\":\"s\",\"mode\":1,\"vside\":1}").getSerializable("model") instanceof SockectStartModel);
        TCPPTQuestionBean.DataBean.QuestionBean q = ((TCPPTQuestionBean) receive("{\"cmd\":21,\"question\":{\"id\":5,"
                + "\"type\":1,\"items\":\"a|b\",\"rightAnswer\":\"A\",\"limitTime\":20}}").getSerializable("model")).getData().getQuestion();
        assertEquals("5 1 a|b A 20", q.getId() + " " + q.getType() + " " + q.getItems() + " " + q.getRightAnswer() + " " + q.getLimitTime());
        TCPPTResultBean.DataBean.ResultBean r = ((TCPPTResultBean) receive("{\"cmd\":19,\"result\":{\"answer\":\"B\","
                + "\"rightAnswer\":\"A\",\"rightFlag\":0,\"loginId\":\"s2\"}}").getSerializable("model")).getData().getResult();
        assertEquals("B A 0 s2", r.getAnswer() + " " + r.getRightAnswer() + " " + r.getRightFlag() + " " + r.getLoginId());
        assertEquals(3, ((SocketCMD29Model) receive("{\"cmd\":29,\"praiseCount\":3}").getSerializable("model")).getData().getPraiseCount());
        assertEquals(1500, ((SocketCMD30Model) receive("{\"cmd\":30,\"praiseCount\":1500}").getSerializable("model")).getData().getPraiseCount());
        Bundle chat = receive("{\"cmd\":1,\"author\":\"T\",\"msg\":\"hi\"}");
        assertEquals(1, chat.getInt("cmd"));
        assertEquals("T hi", ((SockectMsgModel) chat.getSerializable("model")).getData().getAuthor() + " "
                + ((SockectMsgModel) chat.getSerializable("model")).getData().getMsg());
        // A code 500 frame yields no Bundle: only the code 200 frame that follows adds one, so got
        // grows by exactly one.
        int n = got.size();
        peer.send("{\"code\":500,\"data\":{\"cmd\":2}}");
        receive("{\"cmd\":2,\"msg\":\"after\"}");
        assertEquals(n + 1, got.size());
    }

    @Test
    public void sendersAndHeartbeat() throws Exception {
        // Each sender must emit a frame whose fields echo its arguments, plus roomCode, loginId
        // and nickName from the model.
        SocketService.sendMessage("s");
        assertEquals("s r1", sent(11).getString("start") + " " + sent(11).getString("roomCode"));
        SocketService.sendScreenMessage("1", 5);
        assertEquals("1 5", sent(27).getString("value") + " " + sent(27).getLong("rotateScreenTime"));
        SocketService.sendDanmuMessage("hello", 3);
        assertEquals("hello 3 s1", sent(1).getString("msg") + " " + sent(1).getLong("sendTime") + " " + sent(1).getString("loginId"));
        SocketService.sendAddFavorMessage();
        assertEquals("Lin r1", sent(29).getString("nickName") + " " + sent(29).getString("roomCode"));
        SocketService.sendQuestionAnswer(5, "A", 4);
        assertEquals("5 A 4", sent(19).getInt("questionId") + " " + sent(19).getString("answer") + " " + sent(19).getLong("useTime"));
        // No cmd 9 goes out before the looper clock moves; advancing the main looper 10 s produces
        // one with roomRole 1.
        assertTrue(sent.stream().noneMatch(o -> o.optInt("cmd") == 9));
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals(1, sent(9).getInt("roomRole"));
        Robolectric.buildService(SocketService.class).create().destroy(); // stopped before its thread made the client
        // A request still reaches the server after the second service was destroyed.
        assertNotNull(server.takeRequest(5, TimeUnit.SECONDS)); // the thread still connects,
        assertFalse(host.waitFor(1000, () -> connected > 1)); // but the stopped service keeps no socket
    }

    @Test
    public void reconnectsWhenTheServerIsBack() throws Exception {
        int port = server.getPort();
        // Shutting the server down drops the connection, after which the service posts its
        // reconnecting notice.
        stop();
        peer = null;
        assertTrue(host.waitFor(5000, () -> notices().contains("聊天服务重连中...")));
        // Restarting on the same port lets the service's further attempts reach it.
        server = start(port);
        assertTrue(host.waitFor(5000, () -> {
            // Advancing the main looper 1 s per poll lets the service's time-based work run
            // without real waiting.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            // lastIndexOf > 0 needs a second connect notice besides the one from open() at index
            // 0.
            return peer != null && notices().lastIndexOf("聊天服务连接成功") > 0;
        }));
        receive("{\"cmd\":2,\"msg\":\"back\"}");
        int n = notices().size();
        peer.close(1000, null); // the server closes gracefully
        peer = null;
        assertTrue(host.waitFor(5000, () -> {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            // Index >= n means the connect notice came after the count taken before the close.
            return peer != null && notices().lastIndexOf("聊天服务连接成功") >= n;
        }));
        hang = true; // comes back but answers nothing past the 40 s the service waits for it
        stop();
        server = start(port);
        // With 1 s of looper time per poll, the service's 40 s wait runs out after about 40 polls
        // and connectedTimeOut fires.
        assertTrue(host.waitFor(5000, () -> {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return timeOuts > 0;
        }));
        hang = false;
        // With the server answering again the service reconnects, and timeOuts still being 1 shows
        // the timeout fired only once.
        int m = notices().size();
        assertTrue(host.waitFor(5000, () -> {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return notices().lastIndexOf("聊天服务连接成功") >= m;
        }));
        assertEquals(1, timeOuts);
    }
}
