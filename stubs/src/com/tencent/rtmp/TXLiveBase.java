// Stand-in for the Tencent LiteAV SDK: the SDK's global settings.
package com.tencent.rtmp;

public class TXLiveBase {

    private static ITXLiveBaseListener sListener;
    private static String sAppId;

    /**
     * A fixed string, not the SDK's version.
     */
    public static String getSDKVersionStr() {
        return "0.0.0-standin";
    }

    public static void setListener(ITXLiveBaseListener l) {
        sListener = l;
    }

    public static void setAppID(String id) {
        sAppId = id;
    }
}
