// Stand-in for the Tencent LiteAV SDK: receiver of the SDK's log.
package com.tencent.rtmp;

public interface ITXLiveBaseListener {

    void OnLog(int level, String module, String log);
}
