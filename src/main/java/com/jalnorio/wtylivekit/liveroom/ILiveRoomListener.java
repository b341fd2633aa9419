/*
 * Callbacks a room client uses to report connection state, pusher changes, requests, messages,
 * room closing, logs and errors. LiveRoom delivers them on the UI thread and calls only
 * onConnected, onDisconnected, onRoomClosed and onRecvRoomCustomMsg.
 */
package com.jalnorio.wtylivekit.liveroom;

import com.jalnorio.wtylivekit.roomutil.commondef.PusherInfo;

import java.util.List;

/**
 * 直播间事件回调
 */
public interface ILiveRoomListener {

    void onConnected();

    void onDisconnected();

    void onGetPusherList(List<PusherInfo> pusherInfoList);

    void onPusherJoin(PusherInfo pusherInfo);

    void onPusherQuit(PusherInfo pusherInfo);

    void onRecvJoinPusherRequest(String userID, String userName, String userAvatar);

    void onKickOut();

    void onRecvPKRequest(String userID, String userName, String userAvatar, String streamUrl);

    void onRecvPKFinishRequest(String userID);

    void onRecvRoomTextMsg(String roomID, String userID, String userName, String userAvatar, String message);

    /**
     * In LiveRoom, cmd is the socket message's numeric command as text.
     */
    void onRecvRoomCustomMsg(String roomID, String userID, String userName, String userAvatar, String cmd, String message);

    void onRoomClosed(String roomID);

    void onDebugLog(String line);

    void onError(int errorCode, String errorInfo);
}
