package com.my.peiyinapp.common.utils;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** File helpers. */
public class StorageTasks {
    public static boolean exists(String path) {
        return path != null && new File(path).isFile();
    }

    public static long getFileSize(Context context, String path) {
        return new File(path).length();
    }

    /** The file's text (UTF-8), or "" when it can't be read. */
    public static String readText(String path) {
        try {
            return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    public static void delete(String path) {
        new File(path).delete();
    }
}
