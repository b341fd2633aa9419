/*
 * Writes ten cookies for the given address from the current LiveModel, one name=value pair per
 * setCookie call. It then flushes the cookie store so the values persist. An empty address writes
 * nothing.
 */
package com.jalnorio.wtylivekit;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.jalnorio.wtylivekit.xiaozhibo.login.LiveModel;
import com.jalnorio.wtylivekit.xiaozhibo.login.TCUserMgr;

/**
 * 把直播参数中的身份信息写成网页的 cookie
 */
public class CookieUtil {

    public static void setCookie(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        LiveModel m = TCUserMgr.getInstance().getLiveModel();
        String[][] cookies = {{"loginId", m.getLoginId()}, {"nickName", m.getNickName()}, {"sign", m.getSign()},
                {"productCode", m.getProductCode()}, {"roomCode", m.getRoomCode()}, {"ticket", m.getTicket()},
                {"status", m.getStatus()}, {"isValid", m.getIsValid()}, {"role", m.getRole()}, {"userSig", m.getUserSig()}};
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        for (String[] c : cookies) {
            // A null value still writes the name with an empty value, e.g. a null ticket gives
            // "ticket=".
            cookieManager.setCookie(url, c[0] + "=" + (c[1] == null ? "" : c[1]));
        }
        cookieManager.flush();
    }
}
