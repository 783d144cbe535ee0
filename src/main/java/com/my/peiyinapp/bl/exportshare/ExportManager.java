package com.my.peiyinapp.bl.exportshare;

import com.my.peiyinapp.bl.bizinterface.HttpClient;
import com.my.peiyinapp.util.task.TaskExecutor;

import java.io.File;
import java.io.IOException;

/** Saves media to the device; callbacks run on the main thread. */
public class ExportManager {
    private static final ExportManager INSTANCE = new ExportManager();

    public static ExportManager getInstance() {
        return INSTANCE;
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
