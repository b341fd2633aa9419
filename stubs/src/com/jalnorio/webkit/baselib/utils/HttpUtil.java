// Stand-in for the maker's base library (not served): OkHttp GET/POST answered on the main thread.
package com.jalnorio.webkit.baselib.utils;

import com.jalnorio.webkit.baselib.manager.ThreadManager;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * When the system property "livekit.server" holds a base URL (e.g. http://127.0.0.1:PORT),
 * every request goes there, keeping its path and query.
 */
public class HttpUtil {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public static void OkGet(String url, StringCallback cb) {
        send(url, null, cb);
    }

    public static void OkPost(String url, Map<String, String> params, StringCallback cb) {
        FormBody.Builder body = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                body.add(e.getKey(), e.getValue() == null ? "" : e.getValue());
            }
        }
        send(url, body.build(), cb);
    }

    private static void send(String url, FormBody body, StringCallback cb) {
        Request request;
        try {
            HttpUrl target = HttpUrl.get(url);
            HttpUrl server = HttpUrl.parse(System.getProperty("livekit.server", ""));
            if (server != null) {
                target = target.newBuilder().scheme(server.scheme()).host(server.host()).port(server.port()).build();
            }
            Request.Builder b = new Request.Builder().url(target);
            request = (body == null ? b.get() : b.post(body)).build();
        } catch (Exception e) {
            error(cb, null, e);
            return;
        }
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                error(cb, call, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("request failed, response code " + response.code());
                    }
                    String text = response.body().string();
                    if (cb != null) {
                        ThreadManager.postTaskToUIHandler(() -> cb.onResponse(text, 0));
                    }
                } catch (IOException e) {
                    error(cb, call, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    private static void error(StringCallback cb, Call call, Exception e) {
        if (cb != null) {
            ThreadManager.postTaskToUIHandler(() -> cb.onError(call, e, 0));
        }
    }
}
