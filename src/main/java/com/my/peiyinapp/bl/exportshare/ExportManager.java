/*
 * Handles two kinds of export: publishing a record as a work through ExportTaskManager's server
 * call, and downloading a url to a file on TaskExecutor's thread, with the result posted back
 * through HttpClient.onMain. One shared instance serves both getInstance overloads, and the
 * context passed to one is ignored.
 */
package com.my.peiyinapp.bl.exportshare;

import android.app.Activity;
import android.content.Context;

import com.my.peiyinapp.bl.bizinterface.HttpClient;
import com.my.peiyinapp.bl.db.TTSData;
import com.my.peiyinapp.util.task.TaskExecutor;

import java.io.File;
import java.io.IOException;

/** Saves media to the device; callbacks run on the main thread. */
public class ExportManager {
    private static final ExportManager INSTANCE = new ExportManager();

    public static ExportManager getInstance() {
        return INSTANCE;
    }

    public static ExportManager getInstance(Context context) {
        return INSTANCE;
    }

    /** type "works": publishes the record among the user's works, then reloads the works. */
    public void export(TTSData data, String type, int flag, Activity activity) {
        ExportTaskManager works = ExportTaskManager.getInstance(activity);
        // The path is built from type, e.g. "works" gives api/works/add; once the server answers,
        // the works list is loaded again and posted.
        works.call("api/" + type + "/add", answer -> works.loadWorks(), "title", data.title,
                "description", data.desc, "audiourl", data.ossMp3Url, "shareurl", data.shareUrl);
    }

    /** Downloads url into dir/name. */
    public void exportVideo(final String url, final String dir, final String name, final BaseShareExportVoiceDataManage.ExportCallback callback) {
        TaskExecutor.getInstance().execute(() -> {
            try {
                HttpClient.download(url, new File(dir, name));
                HttpClient.onMain(callback::onSuccess);
            } catch (IOException e) {
                HttpClient.onMain(() -> callback.onError("下载失败"));
            }
        });
    }
}
