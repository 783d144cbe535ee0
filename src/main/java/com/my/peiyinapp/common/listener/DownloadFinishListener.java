package com.my.peiyinapp.common.listener;

/** A download the user waits for has ended. */
public interface DownloadFinishListener {
    void onFinish(boolean isSuccess);
}
