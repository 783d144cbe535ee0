/*
 * Keeps one manager per application context, with a map of tasks by id and a list of listeners.
 * addTask stores a task and starts it; startTask copies the source stream into localPath on the
 * TaskExecutor and updates the task's status and progress as it goes. Every listener event is
 * posted to the main looper in the order it was raised. Listeners therefore hear start, then
 * progress, then complete or error, then finish.
 */
package com.my.peiyinapp.base.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.my.peiyinapp.R;
import com.my.peiyinapp.bl.bizinterface.model.BgMusics;
import com.my.peiyinapp.util.task.TaskExecutor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Downloads music over HTTP into each task's localPath (music the app ships is copied from its
 * resources), and tells the listeners how it goes, on the main thread.
 */
public class DownloadManage {
    /** Hears what it overrides. */
    public interface DownloadListener {
        default void onProgress(DownloadTask task, float progress) {
        }

        default void onDownloadComplete(DownloadTask task) {
        }

        /** A download is about to write into the download folder. */
        default void getDownloadDir() {
        }

        default void onDownloadError(DownloadTask task, int code, String message, String detail) {
        }

        default void onDownloadFinish(DownloadTask task) {
        }

        default void onDownloadStart(DownloadTask task) {
        }
    }

    private static DownloadManage instance;
    private final Context context;
    private final Map<String, DownloadTask> tasks = new ConcurrentHashMap<>();
    private final List<DownloadListener> listeners = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    private DownloadManage(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized DownloadManage getInstance(Context context) {
        // A different application context replaces the manager, which drops its tasks and
        // listeners.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new DownloadManage(context);
        }
        return instance;
    }

    public void addListener(DownloadListener listener) {
        listeners.add(listener);
    }

    public void removeListener(DownloadListener listener) {
        listeners.remove(listener);
    }

    /** The task of the music, or null when it was never added. */
    public DownloadTask getTask(BgMusics.ItemsBean.ItemBean item) {
        // Keyed by the item's id, which must match the DownloadTask id passed to addTask.
        return tasks.get(item.getId());
    }

    public void addTask(DownloadTask task) {
        // A task whose id is already present replaces the earlier entry.
        tasks.put(task.id, task);
        startTask(task);
    }

    public void startTask(final DownloadTask task) {
        task.status = DownloadTask.Status.Downloading;
        tell(listener -> listener.getDownloadDir());
        tell(listener -> listener.onDownloadStart(task));
        TaskExecutor.getInstance().execute(() -> {
            File file = new File(task.localPath);
            // Creates the folders the target needs; an existing file at localPath is overwritten
            // by the stream below.
            file.getParentFile().mkdirs();
            try (InputStream in = open(task); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                long total = 0;
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    total += n;
                    // size is megabytes as text. With size "2" the divisor is 2,097,152 bytes, so
                    // after 1,048,576 bytes progress is 0.5, and it is capped at 1. A size that
                    // doesn't parse throws and ends the task as Error.
                    task.progress = Math.min(1f, total / (Float.parseFloat(task.size) * 1024 * 1024));
                    // The listener reads task.progress when the posted event runs on the main
                    // thread, so it may see a later value than the one current at posting.
                    tell(listener -> listener.onProgress(task, task.progress));
                }
                // Set to 1 at the end even if fewer bytes arrived than the size promised.
                task.progress = 1f;
                task.status = DownloadTask.Status.Finished;
                tell(listener -> listener.onDownloadComplete(task));
            } catch (Exception e) {
                task.status = DownloadTask.Status.Error;
                tell(listener -> listener.onDownloadError(task, -1, "下载失败", String.valueOf(e.getMessage())));
            }
            // Raised on both paths, after complete or error.
            tell(listener -> listener.onDownloadFinish(task));
        });
    }

    private InputStream open(DownloadTask task) throws Exception {
        // Raw tasks read the bundled resource R.raw.diamond instead of opening a connection.
        if (task.taskFrom == DownloadTask.TaskFrom.Raw) {
            return context.getResources().openRawResource(R.raw.diamond);
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(task.url).openConnection();
        return connection.getInputStream();
    }

    private interface Event {
        void to(DownloadListener listener);
    }

    private void tell(Event event) {
        main.post(() -> {
            // Iterates over a copy, so a listener may add or remove listeners from inside its
            // callback.
            for (DownloadListener listener : new ArrayList<>(listeners)) {
                event.to(listener);
            }
        });
    }
}
