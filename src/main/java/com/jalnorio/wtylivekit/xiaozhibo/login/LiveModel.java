/*
 * Mutable holder of the live session values the page passes in. It is filled either from a whole
 * JSON text through TCUserMgr.setLiveModel or one field at a time through the setters. Every field
 * is a String and stays null until set, so readers such as LiveRoom and TCUserMgr put null into
 * request maps when a field is missing.
 */
package com.jalnorio.wtylivekit.xiaozhibo.login;

/**
 * 直播参数：由网页传入（整段JSON或单个字段）
 */
public class LiveModel {

    private String httpServer;
    private String loginId;
    /**
     * nickName is sent with quiz answers and used as the sender name of incoming custom messages
     * in LiveRoom.
     */
    private String nickName;
    private String productCode;
    /**
     * roomId has a setter but no getter, so it cannot be read through this class.
     */
    private String roomId;
    /**
     * roomCode, productCode and loginId are posted together in the room-status request and the
     * answer request.
     */
    private String roomCode;
    private String title;
    private String sign;
    private String userSig;
    private String role;
    private String ticket;
    /**
     * status and isValid are kept as text; nothing here turns them into numbers or booleans.
     */
    private String status;
    private String isValid;
    private String watchURL;

    public String getHttpServer() {
        return httpServer;
    }

    public void setHttpServer(String httpServer) {
        this.httpServer = httpServer;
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

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getRoomCode() {
        return roomCode;
    }

    public void setRoomCode(String roomCode) {
        this.roomCode = roomCode;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getUserSig() {
        return userSig;
    }

    public void setUserSig(String userSig) {
        this.userSig = userSig;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getIsValid() {
        return isValid;
    }

    public void setIsValid(String isValid) {
        this.isValid = isValid;
    }

    public String getWatchURL() {
        return watchURL;
    }

    public void setWatchURL(String watchURL) {
        this.watchURL = watchURL;
    }
}
