/*
 * Runs one DownloadTask behind the non-cancelable loading dialog: show starts it through the
 * shared DownloadManage and listens for events, and the dialog closes itself when that task ends.
 * setTask must run before show, since show reads the task's status.
 */
package com.my.peiyinapp.dialog;

import android.content.Context;

import com.my.peiyinapp.base.download.DownloadManage;
import com.my.peiyinapp.base.download.DownloadTask;
import com.my.peiyinapp.common.listener.DownloadFinishListener;

/** Shows a music download until it ends, then tells the listener whether it worked. */
public class DownloadDialog extends LoadingDialog implements DownloadManage.DownloadListener {
    private DownloadTask task;
    private DownloadFinishListener listener;

    public DownloadDialog(Context context) {
        super(context, null);
    }

    public void setTask(DownloadTask task) {
        this.task = task;
        setMessage("下载中：" + task.name);
    }

    public void setOnFinishListener(DownloadFinishListener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        super.show();
        // A task that is already finished counts as a success at once, without registering or
        // starting it again.
        if (task.status == DownloadTask.Status.Finished) {
            onDownloadFinish(task);
            return;
        }
        DownloadManage.getInstance(getContext()).addListener(this);
        DownloadManage.getInstance(getContext()).startTask(task);
    }

    @Override
    public void onProgress(DownloadTask task, float progress) {
        // progress is a fraction, so 0.456 shows as 46%.
        setMessage("下载中：" + task.name + " " + Math.round(progress * 100) + "%");
    }

    @Override
    public void onDownloadFinish(DownloadTask finished) {
        // The manager reports every task, so only this dialog's own task, matched by identity,
        // closes it. The listener is removed first. Success means status Finished; an Error status
        // gives false.
        if (finished == task) {
            DownloadManage.getInstance(getContext()).removeListener(this);
            dismiss();
            listener.onFinish(task.status == DownloadTask.Status.Finished);
        }
    }
}
