/*
 * Fetches a room ticket and uses it to get the live playback addresses, the room-wide and per-user
 * mute states, and the like count for a PPT live page, then pushes the results to a
 * LivePPTFragment. Every request takes sign, productCode and roomCode from the shared TCUserMgr
 * live model and attaches the last ticket stored in this object. Calls must follow the ticket:
 * getTicket chains into getLiveUrl, and getInputStatus fetches its own ticket before chaining into
 * getUserStatus and getPraiseCount. Mute results go to static LiveConfig flags, while the like
 * count and playback model stay in public fields here.
 */
package com.jalnorio.wtylivekit.liveplayer.controller;

import android.text.TextUtils;

import com.jalnorio.webkit.baselib.i.ControllerInterface;
import com.jalnorio.webkit.baselib.utils.DataFactory;
import com.jalnorio.webkit.baselib.utils.HttpUtil;
import com.jalnorio.webkit.baselib.utils.LogUtil;
import com.jalnorio.wtylivekit.LiveConfig;
import com.jalnorio.wtylivekit.liveplayer.SuperPlayerModel;
import com.jalnorio.wtylivekit.liveplayer.bean.TCVodPPTUrlBean;
import com.jalnorio.wtylivekit.liveroom.RoomTicketModel;
import com.jalnorio.wtylivekit.xiaozhibo.login.TCUserMgr;
import com.jalnorio.wtylivekit.xiaozhibo.play.LivePPTFragment;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Module: 直播数据逻辑层
 * <p>
 * 此类负责：
 * <p>
 * 获取直播票据和直播地址
 * <p>
 * 获取禁言状态和点赞次数
 */
public class TCVodPPTUrlModel {
    /**
     * Null until getLiveUrl gets a response with code 200; it is replaced with a new instance on
     * each such response, and the fragment reads it after updateView.
     */
    public SuperPlayerModel superPlayerModel;

    public TCVodPPTUrlModel(ControllerInterface controllerInterface) {
        // The cast throws ClassCastException unless the passed controller is a LivePPTFragment, so
        // only that fragment can own this model.
        livePPTFragment = (LivePPTFragment) controllerInterface;
    }

    private LivePPTFragment livePPTFragment;
    /**
     * Null until a ticket response with code 200 arrives; every later request formats this value
     * into its query string.
     */
    private String ticket;
    /**
     * Holds the code of the last like-count response, written before its data is parsed, so it can
     * change even when parsing then fails.
     */
    public int code;
    public int praiseCount;


    public void getTicket() {

        String url_ticket = "https://live.service.example/room/ticket?sign=%s&productCode=%s";
        url_ticket = String.format(url_ticket, TCUserMgr.getInstance().getLiveModel().getSign(), TCUserMgr.getInstance().getLiveModel().getProductCode());
        // Any failure, whether transport error, empty body, unparsable JSON or a code other than
        // 200, ends in netErrorUpdateView, so the fragment always learns the outcome.
        HttpUtil.OkGet(url_ticket, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                livePPTFragment.netErrorUpdateView();
            }

            @Override
            public void onResponse(String response, int id) {
                if (!TextUtils.isEmpty(response)) {
                    RoomTicketModel ticketModel = (RoomTicketModel) DataFactory.getInstanceByJson(RoomTicketModel.class, response);
                    if (ticketModel != null) {
                        if (ticketModel.getCode() == 200) {
                            // The ticket must be stored before getLiveUrl runs, because getLiveUrl
                            // reads this field when it builds its query.
                            ticket = ticketModel.getData().getTicket();
                            getLiveUrl();
                            return;
                        }
                    }
                }
                livePPTFragment.netErrorUpdateView();
            }
        });

    }

    /**
     * 请求直播的url地址
     */
    public void getLiveUrl() {
        // The status=1 parameter is sent as a fixed value on every call.
        String url = "https://live.service.example/room/live-path-tencen?sign=%s&productCode=%s&roomCode=%s&ticket=%s&status=1";
        url = String.format(url, TCUserMgr.getInstance().getLiveModel().getSign(), TCUserMgr.getInstance().getLiveModel().getProductCode(), TCUserMgr.getInstance().getLiveModel().getRoomCode()
                , ticket);
        HttpUtil.OkGet(url, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                livePPTFragment.netErrorUpdateView();
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtil.i("LiveUrl", response);
                if (!TextUtils.isEmpty(response)) {
                    TCVodPPTUrlBean model = (TCVodPPTUrlBean) DataFactory.getInstanceByJson(TCVodPPTUrlBean.class, response);
                    if (model != null) {
                        if (model.getCode() == 200) {
                            superPlayerModel = new SuperPlayerModel();
                            superPlayerModel.videoURL = model.getData().getPath() + model.getData().getLiveStream() + ".flv";
                            if (superPlayerModel.videoURL.contains("rtmp")) {
                                // String.replace swaps every occurrence of "rtmp", not only the
                                // scheme, so a host or stream name that contains "rtmp" is also
                                // rewritten.
                                superPlayerModel.videoURL = superPlayerModel.videoURL.replace("rtmp", "http");
                            }

                            // Built the same way as videoURL from the same path, but using the
                            // screen stream name, so the player gets two flv addresses on one
                            // host.
                            superPlayerModel.screenURL = model.getData().getPath() + model.getData().getScreenStream() + ".flv";
                            if (superPlayerModel.screenURL.contains("rtmp")) {
                                superPlayerModel.screenURL = superPlayerModel.screenURL.replace("rtmp", "http");
                            }

                            superPlayerModel.title = TCUserMgr.getInstance().getLiveModel().getTitle();
                            // updateView is called only after both URLs and the title are set, and
                            // only for code 200; no other branch of this response calls the
                            // fragment.
                            livePPTFragment.updateView();
                        }
                    }
                }
            }
        });

    }

    /**
     * 获取禁言状态
     */
    public void getInputStatus() {
        // This check uses whatever ticket is already stored, and it is sent before the fresh
        // ticket request further down returns.
        String url_status = "https://live.service.example/live/checkRoomForbid?sign=%s&productCode=%s&roomCode=%s&ticket=%s";
        url_status = String.format(url_status, TCUserMgr.getInstance().getLiveModel().getSign()
                , TCUserMgr.getInstance().getLiveModel().getProductCode(), TCUserMgr.getInstance().getLiveModel().getRoomCode(), ticket);
        HttpUtil.OkGet(url_status, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtil.i("TCVodPPTUrlModel", id + "");
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtil.i("TCVodPPTUrlModel", response + id);
                if(!TextUtils.isEmpty(response)) {

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int code = jsonObject.getInt("code");
                        // getString returns data as text, which is parsed again below; a missing
                        // "code" or "data" key throws JSONException and is only logged.
                        String data = jsonObject.getString("data");
                        if (code == 200) {
                            JSONObject object = new JSONObject(data);
                            boolean isAllCanSay = object.getBoolean("isAllCanSay");
                            if (!isAllCanSay) {
                                // The room-wide ban flag is only ever set to true here; when
                                // isAllCanSay is true it keeps its earlier value.
                                LiveConfig.mInputAllBan = true;
                            }

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        });

        String url_ticket = "https://live.service.example/room/ticket?sign=%s&productCode=%s";
        url_ticket = String.format(url_ticket, TCUserMgr.getInstance().getLiveModel().getSign(), TCUserMgr.getInstance().getLiveModel().getProductCode());
        // A new ticket is fetched here, and only on success do the per-user mute and like-count
        // requests run, both using the ticket just stored.
        HttpUtil.OkGet(url_ticket, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                livePPTFragment.netErrorUpdateView();
            }

            @Override
            public void onResponse(String response, int id) {
                if (!TextUtils.isEmpty(response)) {
                    RoomTicketModel ticketModel = (RoomTicketModel) DataFactory.getInstanceByJson(RoomTicketModel.class, response);
                    if (ticketModel != null) {
                        if (ticketModel.getCode() == 200) {
                            ticket = ticketModel.getData().getTicket();
                            getUserStatus();
                            getPraiseCount();
                            return;
                        }
                    }
                }
                livePPTFragment.netErrorUpdateView();
            }
        });
    }

    /**
     * 请求点赞次数
     */
    public void getPraiseCount() {
        // Parameters come in the order productCode, roomCode, sign, ticket, matching the
        // placeholders in this template.
        String url = "https://live.service.example/live/thumbUpCount?productCode=%s&roomCode=%s&sign=%s&ticket=%s";
        url = String.format(url, TCUserMgr.getInstance().getLiveModel().getProductCode(), TCUserMgr.getInstance().getLiveModel().getRoomCode()
                , TCUserMgr.getInstance().getLiveModel().getSign(), ticket);
        HttpUtil.OkGet(url, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                if (!TextUtils.isEmpty(response)) {

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // Unlike the mute checks, this handler does not test code for 200 before
                        // reading data, so it relies on the data object holding praiseCount.
                        code = jsonObject.getInt("code");
                        String data = jsonObject.getString("data");
                        JSONObject object = new JSONObject(data);
                        // getInt throws JSONException if praiseCount is missing or not numeric,
                        // and then setPraiseCount is skipped.
                        praiseCount = object.getInt("praiseCount");
                        livePPTFragment.setPraiseCount(praiseCount);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 获取用户禁言状态
     */
    private void getUserStatus() {
        // Sends the login id from the live model too, so the answer is about the current user and
        // not the whole room.
        String url_status = "https://live.service.example/live/getUserMsg?sign=%s&productCode=%s&roomCode=%s&loginId=%s&ticket=%s";
        url_status = String.format(url_status, TCUserMgr.getInstance().getLiveModel().getSign()
                , TCUserMgr.getInstance().getLiveModel().getProductCode(), TCUserMgr.getInstance().getLiveModel().getRoomCode()
                , TCUserMgr.getInstance().getLiveModel().getLoginId(), ticket);
        HttpUtil.OkGet(url_status, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtil.i("TCVodPPTUrlModel", id + "");
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtil.i("TCVodPPTUrlModel", response + id);
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int code = jsonObject.getInt("code");
                        String data = jsonObject.getString("data");
                        if (code == 200) {
                            JSONObject object = new JSONObject(data);
                            boolean canSay = object.getBoolean("canSay");
                            if (!canSay) {
                                // Like the room flag, mInputBan is set to true when canSay is
                                // false and is never cleared in this class.
                                LiveConfig.mInputBan = true;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
    }
}
