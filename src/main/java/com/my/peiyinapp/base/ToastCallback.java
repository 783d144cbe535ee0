package com.my.peiyinapp.base;

/** Something that can tell the user a short message. */
public interface ToastCallback {
    void showToast(CharSequence text);
}
