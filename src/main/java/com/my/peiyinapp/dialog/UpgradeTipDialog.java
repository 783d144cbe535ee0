package com.my.peiyinapp.dialog;

import android.app.AlertDialog;
import android.content.Context;

/** Tells how the upgrade to SVIP is priced. */
public class UpgradeTipDialog extends AlertDialog {
    public UpgradeTipDialog(Context context) {
        super(context);
        setTitle("升级说明");
        setMessage("会员可将剩余的会员时长升级为超级会员，按月计费，升级时长不超过剩余会员时长");
        setButton(BUTTON_POSITIVE, "知道了", (dialog, which) -> dismiss());
    }
}
