/*
 * Callback handing one int position to onSelect; the caller decides its meaning.
 */
package com.my.peiyinapp.common.listener;

public interface OnSelectListener {
    void onSelect(int position);
}
