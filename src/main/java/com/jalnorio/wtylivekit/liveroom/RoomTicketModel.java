/*
 * Read-only shape of the ticket reply. With private fields and no setters, only reflection-based
 * JSON mapping can fill it, and data stays null when the reply lacks it.
 */
package com.jalnorio.wtylivekit.liveroom;

/**
 * 票据接口的回复 {"code":200,"data":{"ticket":"..."}}
 */
public class RoomTicketModel {

    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String ticket;

        public String getTicket() {
            return ticket;
        }
    }
}
