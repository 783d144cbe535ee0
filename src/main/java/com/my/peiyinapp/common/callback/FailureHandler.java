package com.my.peiyinapp.common.callback;

/** Hands a failure with a code on as a failure with the message alone. */
public class FailureHandler {
    public static void handleFailure(FfmpegListener listener, String errorMessage, String errorCode) {
        listener.onFailed(errorMessage + "(" + errorCode + ")");
    }
}
