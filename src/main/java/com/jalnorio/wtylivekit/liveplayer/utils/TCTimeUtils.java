/*
 * Turns a count of seconds into the clock label the player shows.
 */
package com.jalnorio.wtylivekit.liveplayer.utils;

import java.util.Locale;

public class TCTimeUtils {

    /**
     * Seconds as "mm:ss", or "hh:mm:ss" from one hour on. For example, 75 gives "01:15".
     */
    public static String formattedTime(long second) {
        // Worked: 3725 s gives h 1, m 2 (125 / 60) and s 5, so "01:02:05".
        long h = second / 3600, m = second % 3600 / 60, s = second % 60;
        return h > 0 ? String.format(Locale.US, "%02d:%02d:%02d", h, m, s)
                : String.format(Locale.US, "%02d:%02d", m, s);
    }
}
