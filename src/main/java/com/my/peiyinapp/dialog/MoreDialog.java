package com.my.peiyinapp.dialog;

import android.app.AlertDialog;
import android.content.Context;

/**
 * The more menu of a list row. A record made here ("older") can be renamed, edited, shared and
 * deleted; a cloud record ("work") can also be added to the works; a work ("works" source) can be
 * edited, have records chosen for it, or be deleted. The listener gets the action and the row.
 */
public class MoreDialog {
    public interface OnActionListener {
        void onAction(String action, int pos);
    }

    private final Context context;
    private int position;
    private String type = "older";
    private String source = "";
    private OnActionListener listener;

    public MoreDialog(Context context) {
        this.context = context;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setOnActionListener(OnActionListener listener) {
        this.listener = listener;
    }

    public void show() {
        final String[] actions;
        String[] names;
        if ("works".equals(source)) {
            actions = new String[]{"edit", "add", "del"};
            names = new String[]{"编辑作品", "选择录音", "删除"};
        } else if ("work".equals(type)) {
            actions = new String[]{"revise", "edit", "share", "add", "del"};
            names = new String[]{"备注", "编辑", "分享", "添加到作品", "删除"};
        } else {
            actions = new String[]{"revise", "edit", "share", "del"};
            names = new String[]{"重命名", "编辑", "分享", "删除"};
        }
        new AlertDialog.Builder(context)
                .setItems(names, (dialog, which) -> listener.onAction(actions[which], position))
                .show();
    }
}
