package com.jalnorio.wtylivekit.live.trtc;

import android.app.Fragment;

/**
 * TRTC 直播页：只有 ApiLiveUZModule 里未调用的 initReplace_trtc 用到它
 */
public class TRTCMainFragment extends Fragment {
}
