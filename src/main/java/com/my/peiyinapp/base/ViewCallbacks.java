package com.my.peiyinapp.base;

/** A screen's part that can tell the user a short message. */
public interface ViewCallbacks extends ToastCallback {
}
