package com.my.peiyinapp.common.callback;

/** The outcome of a request: its answer, or a failure with its message and code. */
public interface FfmpegListener {
    void onSuccess(String result);

    void onFailed(String errorMessage);

    void onFailed(String errorMessage, String errorCode);
}
