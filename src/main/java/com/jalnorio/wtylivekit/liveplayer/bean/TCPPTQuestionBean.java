/*
 * Maps a question message into three nested levels, the outer object, data and question, each with
 * getters and setters; SuperPlayerView passes the whole object to the large controller's
 * initAnswerLayout. Every nested class implements Serializable too, since Java serialization of
 * the outer object writes each reachable field and fails on a field whose class does not. The
 * nested classes are static, so they can be made without an enclosing instance.
 */
package com.jalnorio.wtylivekit.liveplayer.bean;

import java.io.Serializable;

/**
 * 问题消息 {"code":200,"data":{"question":{...}}}
 */
public class TCPPTQuestionBean implements Serializable {

    /**
     * Stays null until set, so callers reading getData().getQuestion() must expect null at either
     * level.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean implements Serializable {
        private QuestionBean question;

        public QuestionBean getQuestion() {
            return question;
        }

        public void setQuestion(QuestionBean question) {
            this.question = question;
        }

        public static class QuestionBean implements Serializable {
            /**
             * These identity fields share their names with the LiveModel values that CookieUtil
             * writes as cookies.
             */
            private String productCode;
            private String roomCode;
            private String loginId;
            private String nickName;
            /**
             * timePoint and createTime can be set, but this class has no getter for them.
             */
            private int timePoint;
            private int type;
            /**
             * rightAnswer and items are kept as plain strings; nothing here parses or checks them.
             */
            private String rightAnswer;
            /**
             * The int fields stay 0 if never set.
             */
            private int limitTime;
            private int id;
            private int createTime;
            private String items;

            public String getProductCode() {
                return productCode;
            }

            public void setProductCode(String productCode) {
                this.productCode = productCode;
            }

            public String getRoomCode() {
                return roomCode;
            }

            public void setRoomCode(String roomCode) {
                this.roomCode = roomCode;
            }

            public String getLoginId() {
                return loginId;
            }

            public void setLoginId(String loginId) {
                this.loginId = loginId;
            }

            public String getNickName() {
                return nickName;
            }

            public void setNickName(String nickName) {
                this.nickName = nickName;
            }

            public void setTimePoint(int timePoint) {
                this.timePoint = timePoint;
            }

            public int getType() {
                return type;
            }

            public void setType(int type) {
                this.type = type;
            }

            public String getRightAnswer() {
                return rightAnswer;
            }

            public void setRightAnswer(String rightAnswer) {
                this.rightAnswer = rightAnswer;
            }

            public int getLimitTime() {
                return limitTime;
            }

            public void setLimitTime(int limitTime) {
                this.limitTime = limitTime;
            }

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public void setCreateTime(int createTime) {
                this.createTime = createTime;
            }

            public String getItems() {
                return items;
            }

            public void setItems(String items) {
                this.items = items;
            }
        }
    }
}
