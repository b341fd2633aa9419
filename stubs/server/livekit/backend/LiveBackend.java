// Stand-in for the live backend (HTTP API + WebSocket room server): one local server computing every answer from its state.
package livekit.backend;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveBackend {

    /** State of one room, keyed by roomCode. */
    private static class Room {
        boolean started; // a class is on (cmd 11)
        boolean allCanSay = true; // cmd 5
        int praiseCount;
        Integer questionId; // the last question (cmd 17)
        String rightAnswer;
        int questionType;
        final List<WebSocket> sockets = new ArrayList<>();
    }

    private final MockWebServer server = new MockWebServer();
    private final Set<String> tickets = new HashSet<>();
    private final Map<String, Room> rooms = new HashMap<>();
    private final Map<String, Boolean> canSay = new HashMap<>(); // roomCode + "\n" + loginId

    public LiveBackend() {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                try {
                    return handle(request);
                } catch (JSONException | RuntimeException e) {
                    return json("{\"code\":400,\"msg\":" + JSONObject.quote(String.valueOf(e)) + "}");
                }
            }
        });
    }

    public void start() {
        try {
            server.start(InetAddress.getByName("127.0.0.1"), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String baseUrl() {
        return "http://" + hostPort();
    }

    public String hostPort() {
        return "127.0.0.1:" + server.getPort();
    }

    /** Closes every room socket, then the server. */
    public void shutdown() {
        synchronized (this) {
            for (Room room : rooms.values()) {
                room.sockets.forEach(ws -> ws.close(1001, "server shutdown"));
                room.sockets.clear();
            }
        }
        try {
            server.shutdown();
        } catch (IOException e) {
            if (!String.valueOf(e.getMessage()).contains("Gave up waiting")) { // a socket thread winding down
                throw new UncheckedIOException(e);
            }
        }
    }

    private synchronized Room room(String roomCode) {
        return rooms.computeIfAbsent(roomCode, k -> new Room());
    }

    private synchronized MockResponse handle(RecordedRequest request) throws JSONException {
        HttpUrl url = request.getRequestUrl();
        Map<String, String> p = new HashMap<>();
        params(url, p);
        if ("POST".equals(request.getMethod())) { // form body, read as a query
            params(HttpUrl.get("http://form/?" + request.getBody().readUtf8()), p);
        }
        String roomCode = str(p, "roomCode");
        JSONObject data = new JSONObject();
        String path = url.encodedPath();
        if ((path.equals("/room/live-path-tencen") || path.equals("/room/live-status"))
                && !tickets.contains(str(p, "ticket"))) {
            return error(401, "ticket无效");
        }
        switch (path) {
            case "/webSocketServer":
                return new MockResponse().withWebSocketUpgrade(
                        new RoomSocket(roomCode, str(p, "loginId"), str(p, "nickName")));
            case "/room/ticket":
                if (str(p, "sign").isEmpty() || str(p, "productCode").isEmpty()) {
                    return error(400, "sign和productCode不能为空");
                }
                String ticket = UUID.randomUUID().toString();
                tickets.add(ticket);
                return ok(data.put("ticket", ticket));
            case "/room/live-path-tencen":
                return ok(data.put("path", "rtmp://" + hostPort() + "/live/")
                        .put("liveStream", roomCode + "_camera").put("screenStream", roomCode + "_screen"));
            case "/live/checkRoomForbid":
                return ok(data.put("isAllCanSay", room(roomCode).allCanSay));
            case "/live/getUserMsg":
                Boolean say = canSay.get(roomCode + "\n" + str(p, "loginId"));
                return ok(data.put("canSay", say == null || say));
            case "/live/thumbUpCount":
                return ok(data.put("praiseCount", room(roomCode).praiseCount));
            case "/room/live-status":
                if (roomCode.isEmpty()) {
                    return error(400, "房间号不能为空");
                }
                return ok(data.put("liveStatus", room(roomCode).started ? "s" : "e"));
            case "/live/answer":
                Room room = room(roomCode);
                if (room.questionId == null || !String.valueOf(room.questionId).equals(str(p, "questionId"))) {
                    return error(404, "问题不存在");
                }
                String answer = str(p, "answer");
                return ok(data.put("answer", answer).put("loginId", str(p, "loginId"))
                        .put("nickName", str(p, "nickName")).put("rightAnswer", room.rightAnswer)
                        .put("rightFlag", answer.equals(room.rightAnswer) ? 1 : 0)
                        .put("useTime", (int) Long.parseLong(str(p, "useTime")))
                        .put("questionType", room.questionType));
            default:
                return new MockResponse().setResponseCode(404);
        }
    }

    /** Applies one room message to the state and sends it to every socket of the room, sender included. */
    private synchronized void onRoomMessage(String roomCode, String nickName, String text) {
        try {
            JSONObject msg = new JSONObject(text);
            int cmd = msg.getInt("cmd");
            if (cmd == 9) { // heartbeat
                return;
            }
            Room room = room(roomCode);
            if (cmd == 1) { // chat
                msg.put("author", nickName);
            } else if (cmd == 29) { // like
                msg.put("praiseCount", ++room.praiseCount);
            } else if (cmd == 11) { // class on/off
                room.started = "s".equals(msg.optString("start"));
            } else if (cmd == 17) { // question
                room.questionId = msg.optInt("id");
                room.rightAnswer = msg.optString("rightAnswer");
                room.questionType = msg.optInt("type");
            } else if (cmd == 4) { // one user's ban
                canSay.put(roomCode + "\n" + msg.optString("loginId"), msg.optBoolean("isCanSay", true));
            } else if (cmd == 5) { // all-ban
                room.allCanSay = msg.optBoolean("isCanSay", true);
            }
            String out = new JSONObject().put("code", 200).put("data", msg).toString();
            for (WebSocket ws : room.sockets) {
                ws.send(out);
            }
        } catch (JSONException e) {
            // not JSON or no cmd: not a room message
        }
    }

    /** Server side of one room socket. */
    private class RoomSocket extends WebSocketListener {
        final String roomCode;
        final String loginId;
        final String nickName;

        RoomSocket(String roomCode, String loginId, String nickName) {
            this.roomCode = roomCode;
            this.loginId = loginId;
            this.nickName = nickName;
        }

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            synchronized (LiveBackend.this) {
                room(roomCode).sockets.add(webSocket);
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            onRoomMessage(roomCode, nickName, text);
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            onFailure(webSocket, null, null);
            webSocket.close(1000, null);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            synchronized (LiveBackend.this) {
                room(roomCode).sockets.remove(webSocket);
            }
        }
    }

    private static void params(HttpUrl url, Map<String, String> into) {
        for (String name : url.queryParameterNames()) {
            into.put(name, url.queryParameter(name));
        }
    }

    private static String str(Map<String, String> p, String name) {
        return p.get(name) == null ? "" : p.get(name);
    }

    private static MockResponse ok(JSONObject data) throws JSONException {
        return json(new JSONObject().put("code", 200).put("data", data).toString());
    }

    private static MockResponse error(int code, String msg) throws JSONException {
        return json(new JSONObject().put("code", code).put("msg", msg).toString());
    }

    private static MockResponse json(String body) {
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(body);
    }
}
