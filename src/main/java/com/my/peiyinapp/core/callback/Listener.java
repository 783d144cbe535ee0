package com.my.peiyinapp.core.callback;

/** A result: its code and its text. */
public interface Listener {
    void onResult(int code, String result);
}
