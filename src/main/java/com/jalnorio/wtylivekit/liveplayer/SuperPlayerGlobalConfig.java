/*
 * Keeps one shared settings object, created when the class loads, whose public fields any caller
 * may change at any time. A change to the decoding flag or the render mode only takes effect at
 * the player's next start.
 */
package com.jalnorio.wtylivekit.liveplayer;

/**
 * Player settings set by LivePPTFragment. The player reads enableHWAcceleration and renderMode
 * each time it starts the screen stream.
 */
public class SuperPlayerGlobalConfig {

    private static final SuperPlayerGlobalConfig sInstance = new SuperPlayerGlobalConfig();

    public static SuperPlayerGlobalConfig getInstance() {
        return sInstance;
    }

    public boolean enableFloatWindow = true;
    public TXRect floatViewRect = new TXRect();
    public int maxCacheItem = 5;
    public boolean enableHWAcceleration = true;
    public int renderMode = 1;

    public static class TXRect {
        public int x, y, width, height;
    }
}
