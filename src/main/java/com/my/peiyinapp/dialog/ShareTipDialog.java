package com.my.peiyinapp.dialog;

import android.app.AlertDialog;
import android.content.Context;

import com.my.peiyinapp.util.listener.AcceptCallback;

/** Tells that a share made signed out is not kept in the cloud; the callback runs to share anyway. */
public class ShareTipDialog {
    private final Context context;
    private AcceptCallback callback;

    public ShareTipDialog(Context context) {
        this.context = context;
    }

    public void setCallback(AcceptCallback callback) {
        this.callback = callback;
    }

    public void show() {
        new AlertDialog.Builder(context)
                .setTitle("温馨提示")
                .setMessage("您还没有登录，分享的作品不会保存到云端")
                .setPositiveButton("继续分享", (dialog, which) -> callback.onAccept())
                .setNegativeButton("取消", null)
                .show();
    }
}
