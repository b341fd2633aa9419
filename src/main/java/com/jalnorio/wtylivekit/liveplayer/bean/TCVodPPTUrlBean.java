/*
 * Maps the stream address reply. It has getters only, with no setters or constructors, so the
 * private fields get values only from code that writes fields directly, such as Java
 * deserialization or reflection. An absent key leaves null, or 0 for code.
 */
package com.jalnorio.wtylivekit.liveplayer.bean;

import java.io.Serializable;

/**
 * 直播地址 {"code":200,"data":{"path":"rtmp://...","liveStream":"...","screenStream":"..."}}
 */
public class TCVodPPTUrlBean implements Serializable {

    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {
        private String path;
        private String liveStream;
        private String screenStream;

        public String getPath() {
            return path;
        }

        public String getLiveStream() {
            return liveStream;
        }

        public String getScreenStream() {
            return screenStream;
        }
    }
}
