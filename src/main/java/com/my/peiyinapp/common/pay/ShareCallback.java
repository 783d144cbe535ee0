package com.my.peiyinapp.common.pay;

/** The outcome of a paid share or export. */
public interface ShareCallback {
    void onSuccess();

    void onCancel();
}
