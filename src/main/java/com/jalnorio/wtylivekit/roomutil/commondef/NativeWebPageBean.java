/*
 * Holds the live page address; only JSON mapping fills it.
 */
package com.jalnorio.wtylivekit.roomutil.commondef;

import java.io.Serializable;

/**
 * 网页直播参数 {"liveWebURL":"..."}
 */
public class NativeWebPageBean implements Serializable {

    private String liveWebURL;

    public String getLiveWebURL() {
        return liveWebURL;
    }
}
