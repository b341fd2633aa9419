/*
 * Shape of the praise-count message, exposed as getData().getPraiseCount(); SocketCMD30Model
 * reuses it by extending it.
 */
package com.jalnorio.wtylivekit.roomutil.commondef;

import java.io.Serializable;

/**
 * 点赞消息 {"code":200,"data":{"praiseCount":n}}
 */
public class SocketCMD29Model implements Serializable {

    private int code;
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {
        private int praiseCount;

        public int getPraiseCount() {
            return praiseCount;
        }
    }
}
