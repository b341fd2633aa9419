/*
 * Caches one LiveRoom built on the application context. The first getLiveRoom call with a non-null
 * context creates it; until then, both getters return null.
 */
package com.jalnorio.wtylivekit.xiaozhibo.common;

import android.content.Context;

import com.jalnorio.wtylivekit.liveroom.LiveRoom;

public class TCLiveRoomMgr {

    static LiveRoom liveRoom = null;

    public static LiveRoom getLiveRoom(Context context) {

        if (liveRoom != null)
            return liveRoom;

        synchronized (TCLiveRoomMgr.class) {
            if (context != null)
                liveRoom = new LiveRoom(context.getApplicationContext());
        }
        return liveRoom;

    }

    public static LiveRoom getLiveRoom(){
        return liveRoom;
    }


}
