package com.dmcbig.mediapicker.utils;

import java.util.Locale;

/**
 * Stand-in for the media picker library's size formatter (not served).
 */
public class FileUtils {
    /** Bytes as "512B", "1.5KB", "20.0MB", "1.2GB". */
    public static String getSizeText(long bytes) {
        String[] units = {"B", "KB", "MB", "GB"};
        double size = bytes;
        int unit = 0;
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return unit == 0 ? bytes + "B" : String.format(Locale.US, "%.1f%s", size, units[unit]);
    }
}
