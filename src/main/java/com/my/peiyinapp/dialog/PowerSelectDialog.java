/*
 * Lists twelve durations, one to twelve months, priced from info's promotion price. setInfo must
 * come before show, and the listener gets the tapped index, which is the number of months minus
 * one.
 */
package com.my.peiyinapp.dialog;

import android.app.AlertDialog;
import android.content.Context;

import com.my.peiyinapp.bl.bizinterface.model.ChargeInfo;
import com.my.peiyinapp.common.listener.OnSelectListener;

/** Picks how many months to upgrade: item i is i + 1 months at the product's monthly price. */
public class PowerSelectDialog {
    private final Context context;
    private ChargeInfo info;
    private OnSelectListener listener;

    public PowerSelectDialog(Context context) {
        this.context = context;
    }

    public void setInfo(ChargeInfo info) {
        this.info = info;
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    public void show() {
        String[] items = new String[12];
        for (int i = 0; i < items.length; i++) {
            // The price times the months is rounded to cents: a price of 9.9 for 3 months gives
            // round(2970) / 100f = 29.7, and a whole price of 10 shows as 30.0. A non-numeric
            // price makes parseFloat throw.
            items[i] = (i + 1) + "个月  ￥" + Math.round(Float.parseFloat(info.getPromotionPrice()) * (i + 1) * 100) / 100f;
        }
        new AlertDialog.Builder(context)
                .setTitle("选择升级时长")
                .setItems(items, (dialog, which) -> listener.onSelect(which))
                .show();
    }
}
