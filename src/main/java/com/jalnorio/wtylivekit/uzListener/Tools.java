/*
 * A process-wide holder for one UZModuleListener, created lazily through the nested holder class.
 * Once the field is non-null, the setter ignores later listeners, but the public field can still
 * be written directly.
 */
package com.jalnorio.wtylivekit.uzListener;

public class Tools {

    private static class ToolsHolder {
        final private static  Tools INSTANCE = new Tools();
    }

    private Tools() {

    }

    final public static Tools getInstance() {
        return ToolsHolder.INSTANCE;
    }

    public UZModuleListener listener;// 消息接收者

    public void setUZModuleListener(UZModuleListener listener) {
        if(this.listener==null){
            this.listener =  listener;
        }

    }
}
