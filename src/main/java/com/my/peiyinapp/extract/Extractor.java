package com.my.peiyinapp.extract;

import android.content.Context;

import com.my.peiyinapp.bl.bizinterface.HttpClient;
import com.my.peiyinapp.core.callback.Listener;
import com.my.peiyinapp.util.task.TaskExecutor;

import org.json.JSONObject;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

/**
 * Gets the spoken text of a media file from the server's transcription. The listener hears, on
 * the main thread, 2 with the text, 3 with the server's message, 4 when the server can't be
 * reached.
 */
public class Extractor {
    private final Listener listener;

    public Extractor(Context context, Listener listener) {
        this.listener = listener;
    }

    /** local: path is a file on the device, uploaded; else it is the media's URL. */
    public void extract(final String path, final boolean local) {
        TaskExecutor.getInstance().execute(() -> {
            int code;
            String result;
            try {
                JSONObject answer = new JSONObject(local ? upload(new File(path)) : HttpClient.read(HttpClient.url("api/transcribe", "url", path)));
                code = answer.optInt("code") == 0 ? 2 : 3;
                result = code == 2 ? answer.getJSONObject("data").getString("text") : answer.optString("msg");
            } catch (Exception e) {
                code = 4;
                result = "网络连接失败";
            }
            final int resultCode = code;
            final String text = result;
            HttpClient.onMain(() -> listener.onResult(resultCode, text));
        });
    }

    private static String upload(File file) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(HttpClient.url("api/transcribe")).openConnection();
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        try (OutputStream out = connection.getOutputStream()) {
            Files.copy(file.toPath(), out);
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
