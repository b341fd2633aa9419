/*
 * Shape of the class start and end message. Every field is private and has no accessor, so code
 * outside the class cannot read the values.
 */
package com.jalnorio.wtylivekit.roomutil.commondef;

import java.io.Serializable;

/**
 * 上下课消息 {"code":200,"data":{"start":"s|e","mode":1,"vside":1}}
 */
public class SockectStartModel implements Serializable {

    private int code;
    private DataBean data;

    public static class DataBean implements Serializable {
        private String start;
        private int mode;
        private int vside;
    }
}
