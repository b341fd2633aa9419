/*
 * One callback that carries an event code and its Bundle of values.
 */
package com.jalnorio.wtylivekit.uzListener;

import android.os.Bundle;

/**
 * Receiver of the fragments' events (LiveConfig event codes), set through Tools.
 */
public interface UZModuleListener {

    void onController(int eventCode, Bundle bundle);
}
