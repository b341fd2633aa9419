/*
 * Runs the teacher's broadcast screen: the camera preview starts at once, then two chained HTTP
 * GETs run, first for a room ticket and then for the push path built from that ticket, and pushing
 * starts only when the second one succeeds. Chat, class start and end, and like counts go through
 * SocketService, which this fragment registers with as the message listener and starts as a
 * service. mLivePusher doubles as the alive flag. Every exit path (close button, back key, socket
 * errors, onDestroy) checks it, and release() sets it to null, so teardown runs once. Socket
 * callbacks are reposted to the UI thread before they touch views or the pusher.
 */
package com.jalnorio.wtylivekit.xiaozhibo.push.camera;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnorio.webkit.baselib.fragment.BackBaseFragment;
import com.jalnorio.webkit.baselib.manager.ScreenManager;
import com.jalnorio.webkit.baselib.manager.ThreadManager;
import com.jalnorio.webkit.baselib.utils.DataFactory;
import com.jalnorio.webkit.baselib.utils.HttpUtil;
import com.jalnorio.webkit.baselib.utils.ToastUtils;
import com.jalnorio.wtylivekit.R;
import com.jalnorio.wtylivekit.liveplayer.bean.TCVodPPTUrlBean;
import com.jalnorio.wtylivekit.liveroom.RoomTicketModel;
import com.jalnorio.wtylivekit.roomutil.commondef.SockectMsgModel;
import com.jalnorio.wtylivekit.roomutil.commondef.SocketCMD29Model;
import com.jalnorio.wtylivekit.xiaozhibo.im.TCChatEntity;
import com.jalnorio.wtylivekit.xiaozhibo.im.TCChatMsgListAdapter;
import com.jalnorio.wtylivekit.xiaozhibo.login.LiveModel;
import com.jalnorio.wtylivekit.xiaozhibo.login.TCUserMgr;
import com.jalnorio.wtylivekit.xiaozhibo.push.service.SocketService;
import com.tencent.rtmp.TXLivePusher;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 老师的直播页：摄像头预览并推流，上下课，聊天和点赞数
 */
public class TCLivePublisherFragment extends BackBaseFragment implements SocketService.LiveMessageListener {

    /**
     * Null before onViewCreated and after release(); non-null means the screen is live and
     * teardown is still pending.
     */
    private TXLivePusher mLivePusher;
    private TextView mTvPraise;
    private Button mBtnClass;
    private EditText mEtInput;
    private TCChatMsgListAdapter mChatAdapter;
    /**
     * Backs mChatAdapter; entries are appended only inside the UI-thread task in updateMsg, each
     * followed by notifyDataSetChanged.
     */
    private final List<TCChatEntity> mChatList = new ArrayList<>();
    /**
     * Toggled by the class button; release() reads it so that a class still running is ended with
     * an "e" message before the service is stopped.
     */
    private boolean mClassStarted = false;
    /**
     * Wall-clock millis at the moment startPusher was called; 0 means pushing never started, which
     * makes sendChat report an offset of 0.
     */
    private long mPushStartTime = 0;

    @Override
    public int getContentLayout() {
        return R.layout.publisher_fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        ((TextView) rootView.findViewById(R.id.publisher_title)).setText(args == null ? "" : args.getString("room_title"));
        mTvPraise = rootView.findViewById(R.id.publisher_praise);
        mBtnClass = rootView.findViewById(R.id.publisher_class);
        mEtInput = rootView.findViewById(R.id.publisher_input);
        mChatAdapter = new TCChatMsgListAdapter(mContext, mChatList);
        ((ListView) rootView.findViewById(R.id.publisher_chat_list)).setAdapter(mChatAdapter);
        mBtnClass.setOnClickListener(v -> changeClassStatus());
        rootView.findViewById(R.id.publisher_send).setOnClickListener(v -> sendChat());
        rootView.findViewById(R.id.publisher_close).setOnClickListener(v -> quit());

        // The preview starts before any network call, so the camera shows while the ticket and
        // push path are still being fetched.
        mLivePusher = new TXLivePusher(mContext);
        mLivePusher.startCameraPreview(rootView.findViewById(R.id.publisher_video));
        // Starts the ticket-then-push-path chain; the pusher itself is started only in
        // getPushUrl's callback.
        getTicket();
        // Registered before the service starts so that callbacks raised while it connects already
        // have a receiver.
        SocketService.setLiveMsgListener(this);
        mContext.startService(new Intent(mContext, SocketService.class));
    }

    /**
     * 票据 -> 推流地址 -> 推流
     */
    private void getTicket() {
        // sign and productCode come from the shared LiveModel held by TCUserMgr.
        LiveModel model = TCUserMgr.getInstance().getLiveModel();
        String url = String.format("https://live.service.example/room/ticket?sign=%s&productCode=%s", model.getSign(), model.getProductCode());
        HttpUtil.OkGet(url, new PushCallback() {
            @Override
            public void onResponse(String response, int id) {
                RoomTicketModel ticketModel = (RoomTicketModel) DataFactory.getInstanceByJson(RoomTicketModel.class, response);
                // Only a parsed body with code 200 goes on; a failed parse or any other code calls
                // onError directly and gets the same toast as a network failure.
                if (ticketModel != null && ticketModel.getCode() == 200) {
                    getPushUrl(ticketModel.getData().getTicket());
                } else {
                    onError(null, null, id);
                }
            }
        });
    }

    private void getPushUrl(String ticket) {
        LiveModel model = TCUserMgr.getInstance().getLiveModel();
        // The reply's path and liveStream are concatenated to form the push URL.
        String url = String.format("https://live.service.example/room/live-path-tencen?sign=%s&productCode=%s&roomCode=%s&ticket=%s&status=1",
                model.getSign(), model.getProductCode(), model.getRoomCode(), ticket);
        HttpUtil.OkGet(url, new PushCallback() {
            @Override
            public void onResponse(String response, int id) {
                TCVodPPTUrlBean bean = (TCVodPPTUrlBean) DataFactory.getInstanceByJson(TCVodPPTUrlBean.class, response);
                if (bean == null || bean.getCode() != 200) {
                    onError(null, null, id);
                } else if (mLivePusher != null) {
                    mLivePusher.startPusher(bean.getData().getPath() + bean.getData().getLiveStream());
                    // Set only once pushing starts, giving sendChat the base for its elapsed
                    // seconds.
                    mPushStartTime = System.currentTimeMillis();
                }
            }
        });
    }

    /**
     * Shared base for both requests. Any transport error, or a bad reply routed here by hand with
     * a null call and exception, shows one toast, and the screen stays open showing only the
     * preview.
     */
    private abstract class PushCallback extends StringCallback {
        @Override
        public void onError(Call call, Exception e, int id) {
            ToastUtils.showShort("获取推流地址失败");
        }
    }

    private void changeClassStatus() {
        // Each press flips the state and sends "s" on start or "e" on end. The label then shows
        // the next action: 下课 while a class runs, 上课 otherwise.
        mClassStarted = !mClassStarted;
        SocketService.sendMessage(mClassStarted ? "s" : "e");
        mBtnClass.setText(mClassStarted ? "下课" : "上课");
    }

    private void sendChat() {
        String text = mEtInput.getText().toString();
        // Input that is only whitespace is ignored and left in the box; otherwise the raw,
        // untrimmed text is what gets sent.
        if (TextUtils.isEmpty(text.trim())) {
            return;
        }
        // Seconds since pushing began, by integer division: a push started 90500 ms ago gives 90,
        // and before any push the value is 0.
        long pushTime = mPushStartTime == 0 ? 0 : (System.currentTimeMillis() - mPushStartTime) / 1000;
        SocketService.sendDanmuMessage(text, pushTime);
        // Nothing is appended to mChatList here; chat lines are added only in updateMsg.
        mEtInput.setText("");
    }

    @Override
    public void updateMsg(final Bundle msg) {
        ThreadManager.postTaskToUIHandler(() -> {
            // Dropped after release(), so late socket messages never touch a finished screen.
            if (mLivePusher == null) {
                return;
            }
            Serializable model = msg.getSerializable("model");
            // A chat line needs both the SEND_MESSAGE cmd and a SockectMsgModel payload; payloads
            // with no data or no msg are skipped.
            if (msg.getInt("cmd") == SocketService.SEND_MESSAGE && model instanceof SockectMsgModel) {
                SockectMsgModel.DataBean data = ((SockectMsgModel) model).getData();
                if (data != null && data.getMsg() != null) {
                    TCChatEntity entity = new TCChatEntity();
                    entity.setSenderName(data.getAuthor());
                    entity.setContent(data.getMsg());
                    entity.setType(0);
                    mChatList.add(entity);
                    mChatAdapter.notifyDataSetChanged();
                }
            } else if (model instanceof SocketCMD29Model && ((SocketCMD29Model) model).getData() != null) {
                // 29 (a like) and 30 (the count pushed) both carry the room's like count
                mTvPraise.setText("点赞 " + ((SocketCMD29Model) model).getData().getPraiseCount());
            }
        });
    }

    @Override
    public void connectedTimeOut() {
        // Both socket failures show a toast and leave the screen through errorAndQuit.
        errorAndQuit("聊天服务连接失败");
    }

    @Override
    public void roomNotExist() {
        errorAndQuit("房间不存在");
    }

    @Override
    public void socketConnected() {
        // SocketService itself sends the "聊天服务连接成功" notice as a chat line.
    }

    private void errorAndQuit(final String error) {
        ThreadManager.postTaskToUIHandler(() -> {
            // Checking the pusher inside the posted task means repeated failures, or a failure
            // after the user already left, toast and quit at most once.
            if (mLivePusher != null) {
                ToastUtils.showShort(error);
                quit();
            }
        });
    }

    @Override
    public void fragmentOnKeyDown() {
        quit();
    }

    private void quit() {
        // Guards against a second quit, for example a socket error after the close button;
        // pullScreen runs only on the first call.
        if (mLivePusher != null) {
            release();
            ScreenManager.pullScreen();
        }
    }

    /**
     * 结束上课，停止推流、预览和聊天服务
     */
    private void release() {
        // A class still running is ended on the socket here, before stopService below.
        if (mClassStarted) {
            mClassStarted = false;
            SocketService.sendMessage("e");
        }
        mLivePusher.stopPusher();
        mLivePusher.stopCameraPreview(true);
        // Setting this to null marks teardown as done; every guard in this class reads it.
        mLivePusher = null;
        // Detached before the service is stopped, so this fragment stops being the listener first.
        SocketService.setLiveMsgListener(null);
        mContext.stopService(new Intent(mContext, SocketService.class));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Covers leaving by any route other than quit(); after quit() the pusher is already null
        // and this does nothing.
        if (mLivePusher != null) {
            release();
        }
    }
}
