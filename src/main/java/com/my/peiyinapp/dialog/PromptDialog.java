/*
 * Offers three ways out of a feature gate: 开通会员 opens ChargeActivity, 登录 hands the context to
 * DateUtil.showLogin, and 取消 only closes the dialog.
 */
package com.my.peiyinapp.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import com.my.peiyinapp.ui.usercenter.ChargeActivity;
import com.my.peiyinapp.util.helper.DateUtil;

/** Tells that the feature needs an account or membership, and offers both. */
public class PromptDialog extends AlertDialog {
    public PromptDialog(final Context context) {
        super(context);
        setTitle("温馨提示");
        setMessage("该功能需登录或开通会员后使用");
        setButton(BUTTON_POSITIVE, "开通会员", (dialog, which) -> context.startActivity(new Intent(context, ChargeActivity.class)));
        setButton(BUTTON_NEUTRAL, "登录", (dialog, which) -> DateUtil.showLogin(context));
        setButton(BUTTON_NEGATIVE, "取消", (dialog, which) -> dismiss());
    }
}
