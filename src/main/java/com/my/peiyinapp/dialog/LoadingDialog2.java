package com.my.peiyinapp.dialog;

import android.content.Context;

/** A loading dialog with its message fixed at creation. */
public class LoadingDialog2 extends LoadingDialog {
    public LoadingDialog2(Context context, String message) {
        super(context, null);
        setMessage(message);
    }

    public void showLoading() {
        show();
    }

    public void hideLoading() {
        dismiss();
    }
}
