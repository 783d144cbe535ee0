/*
 * Puts agreement to the terms before paying: only 同意并开通 reaches the OnAgreeListener, while 不同意
 * closes the dialog with no callback.
 */
package com.my.peiyinapp.dialog;

import android.app.AlertDialog;
import android.content.Context;

import com.my.peiyinapp.common.listener.OnAgreeListener;

/** Asks the user to agree to the membership terms before paying. */
public class ShowVipXieyiDialog extends AlertDialog {
    private OnAgreeListener listener;

    public ShowVipXieyiDialog(Context context) {
        super(context);
        setTitle("会员服务协议");
        setMessage("开通会员前，请阅读并同意《用户协议》、《隐私协议》及《会员服务协议》");
        // The listener is read when the button is tapped, so setOnAgreeListener must be called
        // before the user can tap.
        setButton(BUTTON_POSITIVE, "同意并开通", (dialog, which) -> listener.onAgree());
        setButton(BUTTON_NEGATIVE, "不同意", (dialog, which) -> dismiss());
    }

    public void setOnAgreeListener(OnAgreeListener listener) {
        this.listener = listener;
    }
}
