/*
 * Shows a layout whose message text callers replace through setMessage, and the user cannot close
 * it.
 */
package com.my.peiyinapp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.my.peiyinapp.R;

/**
 * A spinner with a message, shown while the caller works.
 */
public class LoadingDialog extends Dialog {
    public interface Listener {
    }

    public LoadingDialog(Context context, Listener listener) {
        super(context);
        setContentView(R.layout.dialog_loading);
        // Back presses and outside taps are ignored, so only the owner's dismiss call closes it.
        setCancelable(false);
    }

    public void setMessage(String message) {
        ((TextView) findViewById(R.id.m_message_tv)).setText(message);
    }
}
