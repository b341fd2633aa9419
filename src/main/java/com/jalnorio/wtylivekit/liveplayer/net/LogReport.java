/*
 * Writes each player event as one info log line through LogUtil; callers reach the single eagerly
 * built instance through getInstance, and no state is kept between calls.
 */
package com.jalnorio.wtylivekit.liveplayer.net;

import com.jalnorio.webkit.baselib.utils.LogUtil;

/**
 * Player event report. No report server is named, so each event goes to the log.
 */
public class LogReport {

    private static final String TAG = "LogReport";
    private static final LogReport sInstance = new LogReport();

    public static LogReport getInstance() {
        return sInstance;
    }

    public void uploadLogs(String action, long usedTime, int fileId) {
        LogUtil.i(TAG, "action=" + action + " usedTime=" + usedTime + " fileId=" + fileId);
    }
}
