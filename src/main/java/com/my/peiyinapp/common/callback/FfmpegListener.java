package com.my.peiyinapp.common.callback;

/** The outcome of a request: its answer, or a failure with its message and code. */
public interface FfmpegListener {
    void onSuccess(String result);

    void onFailed(String errorMessage);

    default void onFailed(String errorMessage, String errorCode) {
        FailureHandler.handleFailure(this, errorMessage, errorCode);
    }
}
