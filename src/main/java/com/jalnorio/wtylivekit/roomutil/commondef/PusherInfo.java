package com.jalnorio.wtylivekit.roomutil.commondef;

import java.io.Serializable;

/**
 * 推流者信息（房间里没有连麦，未填写任何字段）
 */
public class PusherInfo implements Serializable {
}
