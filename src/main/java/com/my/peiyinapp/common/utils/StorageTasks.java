package com.my.peiyinapp.common.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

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

    /** Empties the folder, making it when missing. */
    public static void init(String dir) {
        File folder = new File(dir);
        File[] files = folder.listFiles();
        for (File file : files == null ? new File[0] : files) {
            file.delete();
        }
        folder.mkdirs();
    }

    /** Makes sure the folder is there. */
    public static void createDir(String dir) {
        new File(dir).mkdirs();
    }

    /** A recording starts from nothing: the file of an earlier one goes. */
    public static void startRecord(String path) {
        new File(path).delete();
    }

    public static void copyFile(File from, File to) throws IOException {
        Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /** Writes the text to the file, after what it holds when append. */
    public static void save(String path, String text, boolean append) {
        try (Writer out = new OutputStreamWriter(new FileOutputStream(path, append), StandardCharsets.UTF_8)) {
            out.write(text);
        } catch (IOException e) {
            Log.w("StorageTasks", "can't write " + path, e);
        }
    }
}
