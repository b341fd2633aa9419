/*
 * Holds the process-wide current LiveModel and the steps that open a viewer session. The model is
 * replaced by setLiveModel or edited field by field through getLiveModel, and is read by the
 * status check, the user getters and LiveRoom. initRoomFromWeb posts roomCode, productCode and
 * loginId to the live-status endpoint and boils the reply down to onSuccess or onFailure.
 * initIMLogin attaches the room's LiveRoom to SocketService and starts the service, which
 * LiveRoom's setLiveRoomListener(null) stops again.
 */
package com.jalnorio.wtylivekit.xiaozhibo.login;

import android.content.Context;
import android.content.Intent;

import com.jalnorio.webkit.baselib.utils.DataFactory;
import com.jalnorio.wtylivekit.LiveConfig;
import com.jalnorio.wtylivekit.LiveNetUtil;
import com.jalnorio.wtylivekit.liveplayer.SuperPlayerView;
import com.jalnorio.wtylivekit.xiaozhibo.common.TCLiveRoomMgr;
import com.jalnorio.wtylivekit.xiaozhibo.push.service.SocketService;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * 用户中心：保存当前的直播参数，校验房间状态，连接聊天室
 */
public class TCUserMgr {

    private static final TCUserMgr INSTANCE = new TCUserMgr();

    /**
     * Null until initContext is called; initIMLogin then falls back to the view's context.
     */
    private Context mContext;
    // An empty model exists from the start, so single fields can be copied into it.
    private LiveModel mLiveModel = new LiveModel();

    public interface Callback {
        void onSuccess(JSONObject data);

        void onFailure(int code, String msg);
    }

    private TCUserMgr() {
    }

    public static TCUserMgr getInstance() {
        return INSTANCE;
    }

    public void initContext(Context context) {
        mContext = context;
    }

    /**
     * A text that does not parse keeps the previous model.
     */
    public void setLiveModel(String json) {
        // A successful parse replaces the whole model, so single fields set earlier through
        // getLiveModel are lost.
        LiveModel model = (LiveModel) DataFactory.getInstanceByJson(LiveModel.class, json);
        if (model != null) {
            mLiveModel = model;
        }
    }

    public LiveModel getLiveModel() {
        return mLiveModel;
    }

    public String getUserId() {
        return mLiveModel.getLoginId();
    }

    public String getNickname() {
        return mLiveModel.getNickName();
    }

    public String getHeadPic() {
        return "";
    }

    public String getCoverPic() {
        return "";
    }

    /**
     * 校验房间状态：code 200 -> onSuccess(整个回复)，否则 onFailure
     */
    public void initRoomFromWeb(final Callback callback) {
        Map<String, String> map = new HashMap<>();
        map.put("roomCode", mLiveModel.getRoomCode());
        map.put("productCode", mLiveModel.getProductCode());
        map.put("loginId", mLiveModel.getLoginId());
        // Both callbacks come from this request's StringCallback; callback is required and is
        // never checked for null.
        LiveNetUtil.ticket2Post(LiveConfig.LIVE_DOMAIN + "/room/live-status", map, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // Network errors and unreadable replies both use code -1, and only the message
                // tells them apart.
                callback.onFailure(-1, "网络请求失败");
            }

            @Override
            public void onResponse(String response, int id) {
                JSONObject json;
                try {
                    json = new JSONObject(response);
                } catch (Exception e) {
                    callback.onFailure(-1, "数据解析失败");
                    return;
                }
                // A reply without code counts as -1. Worked: {"code":403,"msg":"x"} gives
                // onFailure(403, "x"), while {"code":200} passes the whole JSON to onSuccess.
                int code = json.optInt("code", -1);
                if (code == 200) {
                    callback.onSuccess(json);
                } else {
                    callback.onFailure(code, json.optString("msg"));
                }
            }
        });
    }

    /**
     * 连接聊天室：LiveRoom 接收 SocketService 的消息
     */
    public void initIMLogin(SuperPlayerView view) {
        Context ctx = mContext != null ? mContext : view.getContext();
        // The listener is attached before the service starts, so the service's first messages
        // already reach LiveRoom.
        SocketService.setLiveMsgListener(TCLiveRoomMgr.getLiveRoom(ctx));
        // Android does not create a second copy of a service that is already running, so calling
        // this again only delivers another start request.
        ctx.startService(new Intent(ctx, SocketService.class));
    }
}
