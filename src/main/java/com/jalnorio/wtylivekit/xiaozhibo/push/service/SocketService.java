/*
 * Keeps a WebSocket connection to the live room and turns the server's JSON messages into Bundles
 * for one static LiveMessageListener. onCreate starts InitSocketThread, whose initSocket builds
 * the URL from TCUserMgr's live model, connects, and starts the heartbeat. The connection, the
 * last send result (isSuccess) and the listener are static, so the static send methods share them
 * with the running instance. Two runnables share mHandler and sendTime. heartBeatRunnable sends
 * cmd 9 every 10 s while connected. After a failure, reConnectedRunnable rebuilds the socket every
 * 5 s for a 40 s window, reports a timeout, and then starts the window again. onDestroy closes
 * everything and sets mHandler to null, which the socket callbacks check.
 */
package com.jalnorio.wtylivekit.xiaozhibo.push.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.jalnorio.webkit.baselib.utils.DataFactory;
import com.jalnorio.webkit.baselib.utils.LogUtil;
import com.jalnorio.wtylivekit.LiveConfig;
import com.jalnorio.wtylivekit.liveplayer.bean.TCPPTQuestionBean;
import com.jalnorio.wtylivekit.liveplayer.bean.TCPPTResultBean;
import com.jalnorio.wtylivekit.roomutil.commondef.SockectMsgModel;
import com.jalnorio.wtylivekit.roomutil.commondef.SockectStartModel;
import com.jalnorio.wtylivekit.roomutil.commondef.SocketCMD29Model;
import com.jalnorio.wtylivekit.roomutil.commondef.SocketCMD30Model;
import com.jalnorio.wtylivekit.xiaozhibo.login.TCUserMgr;

import java.io.IOException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通过WebSocket长连接收发直播消息的Service
 */
public class SocketService extends Service {

    private static final String TAG = ".service.SocketService-msg";

    /**
     * Makes socketConnected fire only on the first successful open of this service instance. Later
     * reconnects only post the chat note.
     */
    private boolean isConnected = false;
    /**
     * This is true from onOpen until onFailure, and the heartbeat sends only while it is true.
     */
    private boolean isDetection = false;
    /**
     * Marks the start of the current reconnect window. onOpen resets it to 0, so the next failure
     * always counts as more than 40 s ago and opens a new window.
     */
    private long currentTime = 0;
    /**
     * Holds the time of the last heartbeat or reconnect check. Both runnables read and write it,
     * so a recent heartbeat also holds back a reconnect attempt for 5 s.
     */
    private long sendTime = 0;

    //心跳频率
    private static final long HEART_BEAT_RATE = 10 * 1000;
    /**
     * Holds the result of the most recent send from any send method. The reconnect runnable reads
     * it to decide whether the link is still down.
     */
    static boolean isSuccess = false;
    //心跳包超时时间
    private static final long HEART_BEAT_TIME = 10 * 4 * 1000;
    //心跳重连时间
    private static final long HEART_BEAT_CONNECT = 5 * 1000;
    /**
     * The six %s are filled in this order: host, roomCode, productCode, loginId, nickName, role.
     * The format is used only when the configured server string does not already contain
     * "/webSocketServer?".
     */
    private static String WEBSOCKET_HOST_AND_PORT = "ws://%s/webSocketServer?roomCode=%s&productCode=%s&loginId=%s&nickName=%s&role=%s";

    private OkHttpClient client;
    /**
     * This is static so that the static send methods can reach it. Each onOpen replaces it, and it
     * stays null until the first open.
     */
    private static WebSocket mWebSocket;

    private static LiveMessageListener mLiveMsgListener; // 直播消息监听

    // 老师上下课
    public static final int CHANGE_STATUS = 11;
    // 心跳检测
    public static final int DETECTION_MESSAGE = 9;
    // 教室在线人数
    public static final int ONLINER_NUMBER = 13;
    // 发送弹幕
    public static final int SEND_MESSAGE = 1;
    //答题信息
    public static final int QUESTION_INFO = 21;
    //自动判分信息
    public static final int ANSWER_THE_QUESTION = 19;
    //终止自动判分信息
    public static final int STOP_ANSWER = 28;
    //点击点赞
    public static final int WS_CMD_CLICK_HEART = 29;
    //横竖屏切换
    public static final int CHANGE_SCREEN = 27;
    //点赞数目推送
    public static final int CLICK_HEART_NUMBER = 30;



    /**
     * This holds the last parsed class-status message; it is overwritten on every cmd 11.
     */
    private static SockectStartModel sockectStartModel;
    private static SockectMsgModel sockectMsgModel;

    /**
     * 消息监听
     */
    public interface LiveMessageListener {

        void updateMsg(Bundle msg);

        void connectedTimeOut();

        /**
         * 房间不存在
         */
        void roomNotExist();

        /**
         * 连接成功
         */
        void socketConnected();
    }

    /**
     * Returning null means this service can only be started, not bound.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {

        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Socket setup runs off the main thread. Any exception is only printed by the thread,
        // which leaves the service with neither a connection nor a heartbeat.
        new InitSocketThread().start();
    }


    /**
     * 初始化Socket
     */
    private void initSocket() throws UnknownHostException, IOException {
        // A read timeout of 0 means a quiet connection never fails on its own; the heartbeat and
        // the server's close are what end it.
        client = new OkHttpClient.Builder()
                .readTimeout(0, TimeUnit.MILLISECONDS)
                .build();
        String newStrUrl = "";
        // If the configured server already holds a full socket URL, it is used as given and no
        // room parameters are added.
        if (!TCUserMgr.getInstance().getLiveModel().getHttpServer().contains("/webSocketServer?")) {
            String strUrl = TCUserMgr.getInstance().getLiveModel().getHttpServer();
            // Each parameter is URL-encoded. encode goes through String.valueOf, so a null field
            // is sent as the text "null".
            newStrUrl = String.format(WEBSOCKET_HOST_AND_PORT, strUrl, encode(TCUserMgr.getInstance().getLiveModel().getRoomCode()), encode(TCUserMgr.getInstance().getLiveModel().getProductCode()), encode(TCUserMgr.getInstance().getLiveModel().getLoginId()), encode(TCUserMgr.getInstance().getLiveModel().getNickName()), encode(TCUserMgr.getInstance().getLiveModel().getRole()));
        } else {
            newStrUrl = TCUserMgr.getInstance().getLiveModel().getHttpServer();
        }
        Request request = new Request.Builder()
                .url(newStrUrl)
                .build();

        // OkHttp calls these listener methods on its own threads, so scheduling goes through
        // mHandler.
        client.newWebSocket(request, new WebSocketListener() {

            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                super.onOpen(webSocket, response);
                LogUtil.i(TAG, "长连接连接成功" + response.code());
                // mHandler is null only after onDestroy, so a connection that opens too late is
                // closed instead of kept.
                if (mHandler == null) { // 服务已停止：不再使用这个连接
                    webSocket.close(1000, null);
                    return;
                }
                mWebSocket = webSocket;
                if (!isConnected) {
                    if (mLiveMsgListener != null) {
                        mLiveMsgListener.socketConnected();
                    }
                    isConnected = true;
                }
                setDanmuReconnected("聊天服务连接成功");
                // Stops the 5 s reconnect loop now that a connection is open.
                mHandler.removeCallbacks(reConnectedRunnable);
                isDetection = true;
                currentTime = 0;
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                super.onMessage(webSocket, text);
                LogUtil.i(TAG, text);

                try {
                    JSONObject jsonObject = new JSONObject(text);
                    // Only frames with code 200 reach the listener, and anything else is dropped
                    // silently. Every forwarded Bundle carries "cmd", "data" (the data object as a
                    // string) and usually "model".
                    if (jsonObject.optInt("code") == 200) {
                        JSONObject dataObj = jsonObject.getJSONObject("data");
                        int cmd = dataObj.optInt("cmd");
                        Bundle bundle = new Bundle();
                        bundle.putInt("cmd", cmd);
                        bundle.putString("data", dataObj.toString());
                        if (cmd == CHANGE_STATUS) { // 需要判断是否是上下课指令
                            // Each model is parsed from the whole frame text, not only from
                            // dataObj.
                            sockectStartModel = (SockectStartModel) DataFactory.getInstanceByJson(SockectStartModel.class, text);
                            if (sockectStartModel != null) {
                                bundle.putSerializable("model", sockectStartModel);
                            }
                        } else if (cmd == QUESTION_INFO) {
                            TCPPTQuestionBean tcPPTQuestionBean = (TCPPTQuestionBean) DataFactory.getInstanceByJson(TCPPTQuestionBean.class, text);
                            if (tcPPTQuestionBean != null) {
                                bundle.putSerializable("model", tcPPTQuestionBean);
                            }
                        } else if (cmd == ANSWER_THE_QUESTION) {
                            TCPPTResultBean tcpptResultBean = (TCPPTResultBean) DataFactory.getInstanceByJson(TCPPTResultBean.class, text);
                            if (tcpptResultBean != null) {
                                bundle.putSerializable("model", tcpptResultBean);
                            }
                        } else if (cmd != STOP_ANSWER) { // 终止判分指令不带数据，其余指令按类型解析，未知指令按弹幕处理
                            if (cmd == WS_CMD_CLICK_HEART) {
                                SocketCMD29Model socketCMD29Model = (SocketCMD29Model) DataFactory.getInstanceByJson(SocketCMD29Model.class, text);
                                if (socketCMD29Model != null) {
                                    bundle.putSerializable("model", socketCMD29Model);
                                }
                            } else if (cmd == CLICK_HEART_NUMBER) {
                                SocketCMD30Model socketCMD30Model = (SocketCMD30Model) DataFactory.getInstanceByJson(SocketCMD30Model.class, text);
                                if (socketCMD30Model != null) {
                                    bundle.putSerializable("model", socketCMD30Model);
                                }
                            } else {
                                sockectMsgModel = (SockectMsgModel) DataFactory.getInstanceByJson(SockectMsgModel.class, text);
                                if (sockectMsgModel != null) {
                                    bundle.putSerializable("model", sockectMsgModel);
                                }
                            }

                        }

                        if (mLiveMsgListener != null) {
                            mLiveMsgListener.updateMsg(bundle);
                        }

                    }
                } catch (JSONException e) {
                    // Text that is not JSON, or a 200 frame without a "data" object, throws here
                    // and that message is lost.
                    e.printStackTrace();
                }

            }

            @Override
            public void onMessage(WebSocket webSocket, ByteString bytes) {
                // Binary frames are ignored.
                super.onMessage(webSocket, bytes);
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                super.onClosing(webSocket, code, reason);
                webSocket.close(1000, null); // 服务端正常关闭：完成关闭并按断开重连
                // The onFailure code below does not read the null throwable or response.
                onFailure(webSocket, null, null);
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                super.onClosed(webSocket, code, reason);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, @Nullable Response response) {
                super.onFailure(webSocket, t, response);
                LogUtil.i(TAG, "长连接连接断开");
                isSuccess = false;
                // For example, the first failure after an open, with currentTime at 0, passes this
                // test, schedules a reconnect 10 s later and stamps currentTime. Another failure
                // within the next 40 s does not post a second reconnect loop.
                if (System.currentTimeMillis() - currentTime > HEART_BEAT_TIME) {
                    if (mHandler != null) {
                        setDanmuReconnected("聊天服务重连中...");
                        mHandler.postDelayed(reConnectedRunnable, HEART_BEAT_RATE);
                        currentTime = System.currentTimeMillis();
                    }
                }
                isDetection = false;
            }
        });

        // Executor shutdown still lets already submitted work, including this connection attempt,
        // finish, but no new tasks are accepted. Every initSocket call builds a new client anyway.
        client.dispatcher().executorService().shutdown();

        // Each initSocket call starts a heartbeat chain, which is why the reconnect path removes
        // the old one before calling initSocket again.
        mHandler.postDelayed(heartBeatRunnable, HEART_BEAT_RATE);
    }

    /**
     * 编码地址参数
     */
    private static String encode(String value) throws IOException {
        return URLEncoder.encode(String.valueOf(value), "UTF-8");
    }

    /**
     * This returns null before the first open. After a disconnect it still returns the last socket
     * until a new one opens.
     */
    public static WebSocket getWebSocket() {

        return mWebSocket;
    }


    class InitSocketThread extends Thread {
        @Override
        public void run() {
            super.run();
            try {
                initSocket();
            } catch (UnknownHostException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 判断是否有socket连接，并发送心跳
     */
    private boolean detectionSocket() {
        // This heartbeat frame always carries cmd 9 and roomRole 1.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cmd", DETECTION_MESSAGE);
            jsonObject.put("roomRole", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // With no socket yet, the earlier isSuccess is returned unchanged. OkHttp's send returns
        // false once the socket is closing or closed.
        if (mWebSocket != null) {
            isSuccess = mWebSocket.send(jsonObject.toString());
        }

        return isSuccess;
    }


    /**
     * 断线重连
     */
    private Runnable reConnectedRunnable = new Runnable() {
        @Override
        public void run() {
            // The runnable fires every 5 s but acts only if 5 s have passed since sendTime was
            // last set by either runnable.
            if (System.currentTimeMillis() - sendTime >= HEART_BEAT_CONNECT) {
                // For example, after a failure at time T, the first run at T+10 s sees 10 s
                // elapsed, which is at most 40 s, and rebuilds the socket. Runs repeat every 5 s
                // until T+40 s, and the run after that reports connectedTimeOut.
                if (!isSuccess && ((System.currentTimeMillis() - currentTime) <= HEART_BEAT_TIME)) {
                    LogUtil.i(TAG, "Socket重连");

                    // The old heartbeat is removed because the new initSocket posts its own.
                    mHandler.removeCallbacks(heartBeatRunnable);
                    if (mWebSocket != null) {
                        mWebSocket.cancel();
                    }
                    new InitSocketThread().start();
                } else if ((!isSuccess) && ((System.currentTimeMillis() - currentTime) > HEART_BEAT_TIME)) {
                    LogUtil.i(TAG, "Socket重连失败" + isSuccess);

                    if (mLiveMsgListener != null) {
                        mLiveMsgListener.connectedTimeOut();
                    }
                    // Restarting the window means the loop never gives up; only onOpen or
                    // onDestroy stops it.
                    currentTime = System.currentTimeMillis(); // 报告超时后重新计时，继续重连
                }

                sendTime = System.currentTimeMillis();
            }
            // The runnable reposts itself unconditionally, so only removeCallbacks in onOpen or
            // onDestroy ends the loop.
            mHandler.postDelayed(this, HEART_BEAT_CONNECT);
        }
    };

    /**
     * 每10秒检测socket是否存在
     */
    private Runnable heartBeatRunnable = new Runnable() {
        @Override
        public void run() {
            // While disconnected nothing is sent, but the chain keeps reposting every 10 s.
            if (isDetection) {
                if (System.currentTimeMillis() - sendTime >= HEART_BEAT_RATE) {
                    isSuccess = detectionSocket();
                    sendTime = System.currentTimeMillis();
                    LogUtil.i(TAG, "Socket心跳检测" + isSuccess);
                }
            }

            mHandler.postDelayed(this, HEART_BEAT_RATE);
        }
    };

    /**
     * This handler is bound to the thread that constructs the service, so both runnables run there
     * even when they are posted from socket threads.
     */
    private Handler mHandler = new Handler();

    // ----------------------------------------------------弹幕开始---------------------------------------------------

    /**
     * 设置弹幕重连
     */
    private void setDanmuReconnected(String msg) {
        // This local object shadows the static field of the same name, so notes posted here never
        // replace the last received chat model.
        SockectMsgModel sockectMsgModel = new SockectMsgModel();
        SockectMsgModel.DataBean dataBean = new SockectMsgModel.DataBean();
        // The status text goes to the listener through the same path as chat, with cmd 1 and an
        // empty author.
        dataBean.setAuthor("");
        dataBean.setMsg(msg);
        sockectMsgModel.setData(dataBean);

        Bundle bundle = new Bundle();
        bundle.putSerializable("model", sockectMsgModel);
        bundle.putInt("cmd", SEND_MESSAGE);
        if (mLiveMsgListener != null) {
            mLiveMsgListener.updateMsg(bundle);
        }
    }


    /**
     * 发送上下课状态消息
     */
    public static void sendMessage(String start) {
        // Only start comes from the caller; every other field is fixed or read from the live
        // model.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cmd", CHANGE_STATUS);
            jsonObject.put("mode", 0);
            jsonObject.put("vside", 0);
            jsonObject.put("page", 1);
            jsonObject.put("start", start);
            jsonObject.put("btnStart", 1);
            jsonObject.put("ppt", "");
            jsonObject.put("roomCode", TCUserMgr.getInstance().getLiveModel().getRoomCode());
            jsonObject.put("productCode", TCUserMgr.getInstance().getLiveModel().getProductCode());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This message is logged before sending, so it shows up even when there is no socket.
        LogUtil.i(TAG, jsonObject.toString());
        if (mWebSocket != null) {
            isSuccess = mWebSocket.send(jsonObject.toString());
            LogUtil.i(TAG, "88" + isSuccess);
        }
    }

    /**
     * 切换屏幕
     */
    public static void sendScreenMessage(String value, long rotateScreenTime) {
        // The value and the rotate time are passed through unchanged as cmd 27.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cmd", CHANGE_SCREEN);
            jsonObject.put("value", value);
            jsonObject.put("rotateScreenTime", rotateScreenTime);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // With no socket this method does nothing, and isSuccess keeps its previous value.
        if (mWebSocket != null) {
            isSuccess = mWebSocket.send(jsonObject.toString());
        }
    }

    /**
     * 发送弹幕消息
     */
    public static void sendDanmuMessage(String msg, long currentPushStreamTime) {
        // Besides the text, the message carries the stream time given by the caller and the
        // barrage flag.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cmd", SEND_MESSAGE);
            jsonObject.put("roomCode", TCUserMgr.getInstance().getLiveModel().getRoomCode());
            jsonObject.put("productCode", TCUserMgr.getInstance().getLiveModel().getProductCode());
            jsonObject.put("loginId", TCUserMgr.getInstance().getLiveModel().getLoginId());
            jsonObject.put("sendTime", currentPushStreamTime);
            // This sends 1 while LiveConfig.mDanmuOpen is true and 0 otherwise.
            jsonObject.put("barrage", LiveConfig.mDanmuOpen ? 1 : 0);
            jsonObject.put("msg", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (mWebSocket != null) {
            isSuccess = mWebSocket.send(jsonObject.toString());
        }
    }

    /**
     * 点击点赞
     */
    public static void sendAddFavorMessage() {
        // This sends cmd 29 with the user's identity fields from the live model.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cmd", WS_CMD_CLICK_HEART);

            jsonObject.put("roomCode", TCUserMgr.getInstance().getLiveModel().getRoomCode());

            jsonObject.put("productCode", TCUserMgr.getInstance().getLiveModel().getProductCode());
            jsonObject.put("loginId", TCUserMgr.getInstance().getLiveModel().getLoginId());
            jsonObject.put("nickName", TCUserMgr.getInstance().getLiveModel().getNickName());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (mWebSocket != null) {
            isSuccess = mWebSocket.send(jsonObject.toString());
        }
    }

    /**
     * 回答问题
     */
    public static void sendQuestionAnswer(int questionId, String studentAnswer, long useTime) {
        // Sends an answer as cmd 19, the same cmd the server uses for grading results, with the
        // newlive field fixed to "yes".
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cmd", ANSWER_THE_QUESTION);
            jsonObject.put("questionId", questionId);
            jsonObject.put("answer", studentAnswer);
            jsonObject.put("useTime", useTime);
            jsonObject.put("newlive", "yes");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (mWebSocket != null) {
            isSuccess = mWebSocket.send(jsonObject.toString());
        }
    }

    /**
     * Only one listener is kept. Setting a new one replaces the old one, and null stops all
     * delivery. The argument is returned as given.
     */
    public static LiveMessageListener setLiveMsgListener(LiveMessageListener msgListener) {
        mLiveMsgListener = msgListener;
        return msgListener;
    }

    // ----------------------------------------------------弹幕结束---------------------------------------------------

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (client != null) { // 初始化线程可能还没创建client
            client.dispatcher().executorService().shutdown();
        }
        if (mWebSocket != null) {
            sockectMsgModel = null;
            // Closing with code 1000 can still trigger onClosing and onFailure on socket threads.
            // They check mHandler, which is cleared just below.
            mWebSocket.close(1000, null);
        }
        if (mHandler != null) {
            mHandler.removeCallbacks(reConnectedRunnable);
            mHandler.removeCallbacks(heartBeatRunnable);
            // Setting this to null is what the socket callbacks check to tell that the service has
            // stopped.
            mHandler = null;
        }

    }
}
