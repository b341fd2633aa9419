/*
 * Joins the viewer's chat socket to the page's room listener, and sends the viewer's own messages.
 * SocketService calls the LiveMessageListener methods; each result is posted to the UI thread and
 * handed to whatever ILiveRoomListener is current then, or dropped if none is. Outgoing custom
 * messages go over the service's WebSocket, while quiz answers go as an HTTP post. Setting a null
 * listener ends the session by detaching this object from SocketService and stopping the service.
 */
package com.jalnorio.wtylivekit.liveroom;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.jalnorio.webkit.baselib.manager.ThreadManager;
import com.jalnorio.wtylivekit.LiveConfig;
import com.jalnorio.wtylivekit.LiveNetUtil;
import com.jalnorio.wtylivekit.xiaozhibo.login.LiveModel;
import com.jalnorio.wtylivekit.xiaozhibo.login.TCUserMgr;
import com.jalnorio.wtylivekit.xiaozhibo.push.service.SocketService;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.WebSocket;

import org.json.JSONObject;

/**
 * 观看端的直播间：SocketService 的消息监听者，把房间消息在主线程交给 ILiveRoomListener
 */
public class LiveRoom implements SocketService.LiveMessageListener {

    private Context mContext;
    private ILiveRoomListener mListener;
    public boolean isIMGroup;

    public interface SendCustomMessageCallback {
        void onError(int errCode, String errInfo);

        void onSuccess();
    }

    /**
     * Lets post defer any single listener method until it runs on the UI thread.
     */
    private interface ListenerCall {
        void call(ILiveRoomListener listener);
    }

    public LiveRoom(Context context) {
        mContext = context;
    }

    /**
     * null 结束房间连接（停止 SocketService）
     */
    public void setLiveRoomListener(ILiveRoomListener listener) {
        mListener = listener;
        // A non-null listener does not start anything; the service is started by
        // TCUserMgr.initIMLogin.
        if (listener == null) {
            SocketService.setLiveMsgListener(null);
            mContext.stopService(new Intent(mContext, SocketService.class));
        }
    }

    public void sendQuestionAnswer(int questionId, String answer, long useTime, StringCallback callback) {
        // The room and user fields are read from the current model at send time, and a field that
        // was never set is sent as null.
        LiveModel model = TCUserMgr.getInstance().getLiveModel();
        Map<String, String> map = new HashMap<>();
        map.put("questionId", String.valueOf(questionId));
        map.put("answer", answer);
        map.put("useTime", String.valueOf(useTime));
        map.put("roomCode", model.getRoomCode());
        map.put("productCode", model.getProductCode());
        map.put("loginId", model.getLoginId());
        map.put("nickName", model.getNickName());
        // The reply, or the network error, goes straight to the caller's StringCallback.
        LiveNetUtil.ticket2Post(LiveConfig.LIVE_DOMAIN + "/live/answer", map, callback);
    }

    /**
     * 自定义消息：json 加上 cmd 后通过 SocketService 的长连接发送
     */
    public void sendRoomCustomMsg(String cmd, String json, SendCustomMessageCallback callback) {
        WebSocket socket = SocketService.getWebSocket();
        // With no open socket the send fails at once with code -1.
        if (socket == null) {
            callback.onError(-1, "聊天服务未连接");
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            // Worked: cmd "29" with json {"a":1} sends {"a":1,"cmd":29}. A cmd that is not a
            // number, or json that does not parse, ends in the catch below.
            jsonObject.put("cmd", Integer.parseInt(cmd));
            // OkHttp's send returns false when the socket is closing or its outgoing buffer is
            // full, which also ends in error -2.
            if (socket.send(jsonObject.toString())) {
                callback.onSuccess();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        callback.onError(-2, "消息发送失败");
    }

    /**
     * mListener is checked when the task runs, not when it is posted, so a listener cleared in
     * between receives nothing.
     */
    private void post(final ListenerCall call) {
        ThreadManager.postTaskToUIHandler(() -> {
            if (mListener != null) {
                call.call(mListener);
            }
        });
    }

    @Override
    public void updateMsg(Bundle msg) {
        // Only server messages carry "data"; SocketService's own reconnect notices do not.
        final String data = msg.getString("data");
        if (data == null) {
            return;
        }
        // The sender fields are filled from the local model, not from the message, and the avatar
        // is always empty.
        final int cmd = msg.getInt("cmd");
        final LiveModel model = TCUserMgr.getInstance().getLiveModel();
        post(l -> l.onRecvRoomCustomMsg(model.getRoomCode(), model.getLoginId(), model.getNickName(), "", String.valueOf(cmd), data));
    }

    @Override
    public void connectedTimeOut() {
        // A connection timeout is reported to the listener as a disconnect.
        post(ILiveRoomListener::onDisconnected);
    }

    @Override
    public void roomNotExist() {
        post(l -> l.onRoomClosed(TCUserMgr.getInstance().getLiveModel().getRoomCode()));
    }

    @Override
    public void socketConnected() {
        post(ILiveRoomListener::onConnected);
    }
}
