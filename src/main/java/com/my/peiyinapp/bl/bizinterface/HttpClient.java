/*
 * Builds request URLs from the base_url setting plus a path and encoded pairs, then fetches them
 * with HttpURLConnection. The body is returned as text, saved to a file, or, in get, parsed as
 * JSON on a cached thread pool and handed to a callback on the main looper.
 */
package com.my.peiyinapp.bl.bizinterface;

import android.os.Handler;
import android.os.Looper;

import com.my.peiyinapp.common.config.AppConfig;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Requests to the app's server, whose base URL is the base_url setting. Answers are JSON objects
 * {"code": 0, "data": ..., "msg": ...}; a code other than 0 is a failure with its msg.
 */
public class HttpClient {
    public interface Callback {
        void onSuccess(JSONObject answer) throws Exception;

        void onFailure(String message);
    }

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    /** GET base_url + path with the given name, value pairs; the callback runs on the main thread. */
    public static Future<?> get(final String path, final Callback callback, final String... params) {
        return EXECUTOR.submit(() -> {
            String message;
            try {
                final JSONObject answer = new JSONObject(read(url(path, params)));
                // A missing or non-numeric code counts as -1, so such answers fail with msg, or
                // with 请求失败 when msg is absent.
                if (answer.optInt("code", -1) == 0) {
                    onMain(() -> {
                        try {
                            callback.onSuccess(answer);
                        } catch (Exception e) {
                            // An exception thrown by the success handler is turned into a 数据错误
                            // failure on the same main-thread run.
                            callback.onFailure("数据错误");
                        }
                    });
                    return;
                }
                message = answer.optString("msg", "请求失败");
            } catch (Exception e) {
                // Connection, read and JSON parse errors all produce 网络连接失败.
                message = "网络连接失败";
            }
            final String failure = message;
            onMain(() -> callback.onFailure(failure));
        });
    }

    public static String url(String path, String... params) throws IOException {
        StringBuilder url = new StringBuilder(AppConfig.getInstance().getBaseUrl()).append(path);
        // Walks params as name, value pairs: an odd last name is ignored and a null value becomes
        // empty. url("api/order", "orderId", "7") gives base_url + "api/order?orderId=7".
        for (int i = 0; i + 1 < params.length; i += 2) {
            url.append(i == 0 ? '?' : '&').append(params[i]).append('=')
                    .append(URLEncoder.encode(params[i + 1] == null ? "" : params[i + 1], "UTF-8"));
        }
        return url.toString();
    }

    /** The body of a GET, as text. */
    public static String read(String url) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(url, out);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Saves the body of a GET to the file. */
    public static void download(String url, File file) throws IOException {
        // Creates the parent folders, so the file must have a parent.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            copy(url, out);
        }
    }

    private static void copy(String url, OutputStream out) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Allows 10 s to connect and 30 s between reads; past either limit, copy throws.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(30000);
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            // Disconnects even when reading fails.
            connection.disconnect();
        }
    }

    public static void onMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
