/*
 * Turns times into text: elapsed milliseconds become a clock, and the current moment becomes a
 * display stamp or a file-name stamp, with a new SimpleDateFormat on each call.
 */
package com.my.peiyinapp.core.time;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {
    /** Milliseconds as "mm:ss", or "h:mm:ss" from an hour. */
    public static String formatDuration(int millis) {
        int seconds = millis / 1000;
        // For example, 3725000 ms is 3725 s and prints as 1:02:05, while 125000 ms prints as
        // 02:05; fractions of a second are dropped.
        return seconds >= 3600
                ? String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
                : String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** Now, "yyyy-MM-dd HH:mm:ss". */
    public static String getTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    /** Now, for file names: "yyyyMMddHHmmss". */
    public static String getFileTime() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
    }
}
