/*
 * Shows a two-button dialog. Choosing 领取 asks the server for the current user's coupon. On
 * success, the answer's data object is written to the coupon path, parsed into CouponInfos and
 * posted on the refresh bus, and then a toast confirms. On failure, only the server's message is
 * shown.
 */
package com.my.peiyinapp.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

import com.google.gson.Gson;
import com.hwangjr.rxbus.RxBus;
import com.my.peiyinapp.bl.bizinterface.HttpClient;
import com.my.peiyinapp.bl.bizinterface.model.CouponInfos;
import com.my.peiyinapp.bl.db.UserManager;
import com.my.peiyinapp.bl.rxbus.RefreshEvent;
import com.my.peiyinapp.common.utils.StoragePaths;

import org.json.JSONObject;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Offers the user's coupon. 领取 claims it from the server, keeps it in the coupon file and posts
 * "coupon_get" with it.
 */
public class CouponDialog {
    private final Context context;

    public CouponDialog(Context context) {
        this.context = context;
    }

    public void show() {
        // The negative button has no listener, so it only dismisses the dialog.
        new AlertDialog.Builder(context)
                .setTitle("优惠券")
                .setMessage("领取会员优惠券，开通会员立减")
                .setPositiveButton("领取", (dialog, which) -> claim())
                .setNegativeButton("取消", null)
                .show();
    }

    private void claim() {
        HttpClient.get("api/coupon", new HttpClient.Callback() {
            @Override
            public void onSuccess(JSONObject answer) throws Exception {
                String json = answer.getJSONObject("data").toString();
                // The file is overwritten rather than appended, so it holds only the latest
                // coupon; if the write throws, the event and the toast below are skipped.
                try (OutputStream out = new FileOutputStream(StoragePaths.getCouponPath())) {
                    out.write(json.getBytes(StandardCharsets.UTF_8));
                }
                RefreshEvent event = new RefreshEvent("coupon_get");
                // The event carries the parsed coupon, so listeners can use it without reading the
                // file.
                event.coupon = new Gson().fromJson(json, CouponInfos.class);
                RxBus.get().post("refresh", event);
                Toast.makeText(context, "领取成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(String message) {
                // Nothing is written or posted on failure; the user just sees the message.
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        }, "userId", UserManager.getInstance(context).userId);
    }
}
