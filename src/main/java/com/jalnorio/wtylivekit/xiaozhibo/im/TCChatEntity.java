/*
 * Plain mutable holder of one chat line: a sender name, the message text and an int type, all null
 * or zero until set. TCChatMsgListAdapter joins the name and the text into one row.
 */
package com.jalnorio.wtylivekit.xiaozhibo.im;

/**
 * 聊天列表的一条消息
 */
public class TCChatEntity {

    private String senderName;
    private String content;
    private int type;

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
