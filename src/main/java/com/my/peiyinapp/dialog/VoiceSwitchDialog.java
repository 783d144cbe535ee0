/*
 * Builds the paid-voice prompt at show time from the price, record and listener set before it.
 * 购买金币 opens PayCenterActivity2 with the record under the extra "data", and 试听 is offered only
 * when the wallet already covers the price.
 */
package com.my.peiyinapp.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import com.my.peiyinapp.bl.db.TTSData;
import com.my.peiyinapp.bl.db.WalletManager;
import com.my.peiyinapp.ui.exportshare.PayCenterActivity2;

/** A record whose voice costs coins: play it when the user's coins cover the price, or buy coins for it. */
public class VoiceSwitchDialog {
    public interface OnVoiceSelectListener {
        void onSelect(TTSData data);
    }

    private final Context context;
    private int price;
    private TTSData data;
    private OnVoiceSelectListener listener;

    public VoiceSwitchDialog(Context context) {
        this.context = context;
    }

    /** The coins the voice costs. */
    public void setIndex(int price) {
        this.price = price;
    }

    public void setData(TTSData data) {
        this.data = data;
    }

    public void setOnSelectListener(OnVoiceSelectListener listener) {
        this.listener = listener;
    }

    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle("付费主播")
                .setMessage("该主播需要" + price + "金币")
                .setPositiveButton("购买金币", (dialog, which) ->
                        context.startActivity(new Intent(context, PayCenterActivity2.class).putExtra("data", data)))
                .setNegativeButton("取消", null);
        // The balance is checked once, when the dialog is built: with a price of 50, a balance of
        // 50 shows 试听 and 49 hides it. Without a listener it never appears.
        if (listener != null && WalletManager.getInstance(context).getBalance() >= price) {
            builder.setNeutralButton("试听", (dialog, which) -> listener.onSelect(data));
        }
        builder.show();
    }
}
