/*
 * Opens one WebSocket to the backend's /webSocketServer endpoint as teacher t1 of room r1
 * (role=1). It records the data object of every text frame received, so a test can send commands
 * as the teacher and query the replies by cmd. Wait for open before sending; got is copy-on-write
 * because the socket thread appends while the test thread reads.
 */
package com.jalnorio.wtylivekit;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.json.JSONException;
import org.json.JSONObject;

/** The teacher's console: a room socket (r1/p1, loginId t1) to the backend; keeps the data objects it receives. */
public class RoomConsole extends WebSocketListener {
    /**
     * Shared by every console so each test does not build its own client.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();
    public final List<JSONObject> got = new CopyOnWriteArrayList<>();
    public volatile boolean open;
    private final WebSocket ws;

    public RoomConsole(String hostPort) {
        ws = CLIENT.newWebSocket(new Request.Builder().url("ws://" + hostPort
                + "/webSocketServer?roomCode=r1&productCode=p1&loginId=t1&nickName=Teacher&role=1").build(), this);
    }

    public void send(String json) {
        ws.send(json);
    }

    /** The received data objects of that cmd. */
    public List<JSONObject> cmd(int cmd) {
        List<JSONObject> out = new ArrayList<>();
        // optInt yields 0 when cmd is absent, so cmd(0) also returns objects that carry no cmd.
        for (JSONObject o : got) if (o.optInt("cmd") == cmd) out.add(o);
        return out;
    }

    public void close() {
        // cancel drops the socket at once with no close handshake, so no later frame reaches
        // onMessage.
        ws.cancel();
    }

    @Override
    public void onOpen(WebSocket w, Response r) {
        open = true;
    }

    @Override
    public void onMessage(WebSocket w, String text) {
        try {
            // A frame that is not JSON or lacks a data object fails on the socket thread.
            got.add(new JSONObject(text).getJSONObject("data"));
        } catch (JSONException e) {
            throw new AssertionError(text, e);
        }
    }
}
