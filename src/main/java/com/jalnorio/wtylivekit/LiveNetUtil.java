/*
 * Runs a request in two steps: a GET exchanges the live model's sign and productCode for a room
 * ticket, and only then is the caller's form POST sent with that ticket and the sign added. Both
 * steps report to the one callback.
 */
package com.jalnorio.wtylivekit;

import android.text.TextUtils;

import com.jalnorio.webkit.baselib.utils.DataFactory;
import com.jalnorio.webkit.baselib.utils.HttpUtil;
import com.jalnorio.wtylivekit.liveroom.RoomTicketModel;
import com.jalnorio.wtylivekit.xiaozhibo.login.TCUserMgr;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.Map;

import okhttp3.Call;

/**
 * Net Request 工具类
 */
public class LiveNetUtil {

    /**
     * 第一步先进行ticket交换
     *
     * @param url      请求地址
     * @param map      请求的参数
     * @param callback 回调接口
     */
    public static void ticket2Post(final String url, final Map<String, String> map, final StringCallback callback) {
        // Both query values are read from the live model at call time, so TCUserMgr must already
        // hold one.
        String ticketUrlFormat = "https://live.platform.example/room/ticket?sign=%s&productCode=%s";
        String ticketUrl = String.format(ticketUrlFormat, TCUserMgr.getInstance().getLiveModel().getSign(), TCUserMgr.getInstance().getLiveModel().getProductCode());
        // The POST is sent only when the ticket exchange returns code 200. On error, an empty body or
        // any other code the callback gets onError.
        HttpUtil.OkGet(ticketUrl, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                callback.onError(call, e, id);
            }

            @Override
            public void onResponse(String response, int id) {
                if (!TextUtils.isEmpty(response)) {
                    RoomTicketModel ticketModel = (RoomTicketModel) DataFactory
                            .getInstanceByJson(RoomTicketModel.class, response);
                    if (ticketModel != null && ticketModel.getCode() == 200) {
                        // The caller's map is changed in place; existing "ticket" or "sign"
                        // entries are overwritten.
                        map.put("ticket", ticketModel.getData().getTicket());
                        map.put("sign", TCUserMgr.getInstance().getLiveModel().getSign());
                        post(url, map, callback);
                        return;
                    }
                }
                // The call is null because the failure comes from the response body, not the
                // transport; the message includes the raw response.
                callback.onError(null, new Exception("ticket exchange failed: " + response), id);
            }
        });
    }

    private static void post(final String url, final Map<String, String> map, final StringCallback callback) {
        HttpUtil.OkPost(url, map, callback);
    }
}
