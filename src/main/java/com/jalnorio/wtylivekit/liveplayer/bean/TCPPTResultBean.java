/*
 * Maps a grading result message into three levels, the outer object, data and result, each
 * Serializable, with each nested class static. The result holds the submitted answer, the correct
 * answer, who answered, and int flags. It carries no logic, so any meaning of the rightFlag or
 * questionType values lives with the code that reads them.
 */
package com.jalnorio.wtylivekit.liveplayer.bean;

import java.io.Serializable;

/**
 * 判分结果 {"code":200,"data":{"result":{...}}}
 */
public class TCPPTResultBean implements Serializable {

    /**
     * Null until set; callers reading getData().getResult() must handle null at either level.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean implements Serializable {
        private ResultBean result;

        public ResultBean getResult() {
            return result;
        }

        public void setResult(ResultBean result) {
            this.result = result;
        }

        public static class ResultBean implements Serializable {
            private String answer;
            private String loginId;
            private String nickName;
            private String rightAnswer;
            /**
             * rightFlag and questionType are raw ints whose values this class does not check.
             */
            private int rightFlag;
            /**
             * useTime has a setter but no getter here.
             */
            private int useTime;
            private int questionType;

            public String getAnswer() {
                return answer;
            }

            public void setAnswer(String answer) {
                this.answer = answer;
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

            public String getRightAnswer() {
                return rightAnswer;
            }

            public void setRightAnswer(String rightAnswer) {
                this.rightAnswer = rightAnswer;
            }

            public int getRightFlag() {
                return rightFlag;
            }

            public void setRightFlag(int rightFlag) {
                this.rightFlag = rightFlag;
            }

            public void setUseTime(int useTime) {
                this.useTime = useTime;
            }

            public int getQuestionType() {
                return questionType;
            }

            public void setQuestionType(int questionType) {
                this.questionType = questionType;
            }
        }
    }
}
