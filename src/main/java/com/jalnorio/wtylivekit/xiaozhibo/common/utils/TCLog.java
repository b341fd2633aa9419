/*
 * Forwards LiteAV log lines to android.util.Log at a matching priority.
 */
package com.jalnorio.wtylivekit.xiaozhibo.common.utils;

import android.content.Context;
import android.util.Log;

import com.tencent.rtmp.ITXLiveBaseListener;

/**
 * LiteAV 的日志写入 android.util.Log（级别 0 verbose ... 4 error）
 */
public class TCLog implements ITXLiveBaseListener {

    public TCLog(Context context) {
    }

    @Override
    public void OnLog(int level, String module, String log) {
        // Level 0 maps to VERBOSE (2) and 4 to ERROR (6); levels outside that are clamped, so 7
        // also logs at ERROR.
        int priority = Math.max(Log.VERBOSE, Math.min(Log.ERROR, level + Log.VERBOSE));
        // A null module falls back to the tag "TCLog", and a null line prints as "null".
        Log.println(priority, module == null ? "TCLog" : module, String.valueOf(log));
    }
}
