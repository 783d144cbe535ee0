/*
 * Callback with a single no-argument method, onAgree, run when notified.
 */
package com.my.peiyinapp.common.listener;

public interface OnAgreeListener {
    void onAgree();
}
