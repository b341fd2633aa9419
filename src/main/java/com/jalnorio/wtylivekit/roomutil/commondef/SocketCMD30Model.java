package com.jalnorio.wtylivekit.roomutil.commondef;

/**
 * 点赞数推送 {"code":200,"data":{"praiseCount":n}}，与点赞消息同形
 */
public class SocketCMD30Model extends SocketCMD29Model {
}
