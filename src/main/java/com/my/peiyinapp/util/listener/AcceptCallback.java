package com.my.peiyinapp.util.listener;

/** The user accepted what a prompt asked. */
public interface AcceptCallback {
    void onAccept();
}
