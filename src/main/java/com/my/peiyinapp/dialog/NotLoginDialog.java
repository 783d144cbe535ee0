package com.my.peiyinapp.dialog;

import android.app.AlertDialog;
import android.content.Context;

/** A question with a confirm and a cancel button; the listener hears which was tapped. */
public class NotLoginDialog extends AlertDialog {
    public interface Listener {
        void onConfirm();

        void onCancel();
    }

    private Listener listener;

    public NotLoginDialog(Context context, String title, String message, String confirm, String cancel) {
        super(context);
        setTitle(title);
        setMessage(message);
        setButton(BUTTON_POSITIVE, confirm, (dialog, which) -> listener.onConfirm());
        setButton(BUTTON_NEGATIVE, cancel, (dialog, which) -> listener.onCancel());
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
