/*
 * Serializable shape of a chat message reply, with the author and the text nested under data and
 * settable for building one by hand.
 */
package com.jalnorio.wtylivekit.roomutil.commondef;

import java.io.Serializable;

/**
 * 聊天消息 {"code":200,"data":{"author":"...","msg":"..."}}
 */
public class SockectMsgModel implements Serializable {

    /**
     * code has no accessor, so only JSON mapping or serialization touches it.
     */
    private int code;
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean implements Serializable {
        private String author;
        private String msg;

        public String getAuthor() {
            return author;
        }

        public void setAuthor(String author) {
            this.author = author;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }
    }
}
