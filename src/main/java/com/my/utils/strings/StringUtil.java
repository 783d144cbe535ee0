package com.my.utils.strings;

public class StringUtil {
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    public static boolean hasText(String s) {
        return !isBlank(s);
    }

    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** The text fit for a file name: blanks and characters files can't have become "_". */
    public static String formatText(String s) {
        return s.replaceAll("[\\s\\\\/:*?\"<>|]", "_");
    }

    /** A record's title from its time "yyyy-MM-dd HH:mm:ss": "录音MM-dd HH:mm". */
    public static String formatTime(String time) {
        return "录音" + time.substring(5, 16);
    }

    /** Music the app ships: an empty address or one of "raw://". */
    public static boolean isRawUrl(String url) {
        return isEmpty(url) || url.startsWith("raw://");
    }
}
