/*
 * Callback with a single no-argument method, onInfoClick, run when notified.
 */
package com.my.peiyinapp.common.listener;

public interface OnInfoClickListener {
    void onInfoClick();
}
