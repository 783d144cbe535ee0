/*
 * Builds plain AlertDialogs on the caller's context: two title editors, each with an edit box
 * prefilled with the record's title, and a one-button message. The save editor only changes the
 * record in memory and leaves storing it to OnSaveListener.onSave. The rename editor writes the
 * record through TTSDataDao before it calls onChanged. The type of the third argument picks the
 * editor at compile time.
 */
package com.my.peiyinapp.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.EditText;

import com.my.peiyinapp.bl.db.TTSData;
import com.my.peiyinapp.bl.db.TTSDataDao;

/** The app's small dialogs. */
public class DialogHelper {
    public interface Callback {
        void onChanged();

        void onCancel();
    }

    public interface OnSaveListener {
        void onSave();

        void onCancel();
    }

    /** Asks for a new record's title before it is saved. */
    public static void show(Context context, final TTSData data, final OnSaveListener listener) {
        final EditText title = new EditText(context);
        title.setText(data.title);
        new AlertDialog.Builder(context)
                .setTitle("保存录音")
                .setView(title)
                .setPositiveButton("保存", (dialog, which) -> {
                    // The title is written back only on 保存, so 取消 leaves data.title as it was;
                    // storing the record is left to onSave.
                    data.title = title.getText().toString();
                    listener.onSave();
                })
                .setNegativeButton("取消", (dialog, which) -> listener.onCancel())
                .show();
    }

    /** A message to read, with an OK button. */
    public static void showDialog(Context context, String message) {
        new AlertDialog.Builder(context).setMessage(message).setPositiveButton("知道了", null).show();
    }

    /** Renames a record: the new title is stored and the callback told. */
    public static void show(final Context context, final TTSData data, final Callback callback) {
        final EditText title = new EditText(context);
        title.setText(data.title);
        new AlertDialog.Builder(context)
                .setTitle("重命名")
                .setView(title)
                .setPositiveButton("保存", (dialog, which) -> {
                    data.title = title.getText().toString();
                    // The database row is updated before onChanged runs, so the callback can
                    // reload its list and see the new title.
                    TTSDataDao.getInstance(context).update(data);
                    callback.onChanged();
                })
                .setNegativeButton("取消", (dialog, which) -> callback.onCancel())
                .show();
    }
}
