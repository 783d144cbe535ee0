package com.my.peiyinapp.common.pay;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.my.peiyinapp.bl.bizinterface.HttpClient;
import com.my.peiyinapp.bl.db.TTSData;
import com.my.peiyinapp.bl.db.WalletManager;
import com.my.peiyinapp.bl.db.UserManager;

import org.json.JSONObject;

/**
 * Payment goes through the billing stand-in on the server: the order is recorded and stays
 * unpaid; nothing here reports a success or grants what was bought.
 */
public class PayHelper {
    public static final String TYPE_COIN = "coin";
    public static final String TYPE_VIP = "vip";
    private final Context context;

    private PayHelper(Context context) {
        this.context = context;
    }

    public static PayHelper getInstance(Context context) {
        return new PayHelper(context);
    }

    /** A VIP plan; type names the channel's product kind. */
    public void pay(String productId, String type, double price, double originalPrice, int channel, Activity activity) {
        order(productId, "1", type, price, originalPrice);
    }

    /** A quantity of an SVIP product. */
    public void pay(String quantity, String productId, double price, double originalPrice, Activity activity) {
        order(productId, quantity, "2", price, originalPrice);
    }

    public void payWithType(String productId, String type, double price, double originalPrice, int payType, Activity activity) {
        order(productId, "1", type, price, originalPrice);
    }

    public int getCoins() {
        return WalletManager.getInstance(context).getBalance();
    }

    /** A record's paid export: free when the fee is 0, else an order that stays unpaid. */
    public void pay(TTSData data, int fee, String reason, String payType, ShareCallback callback) {
        if (fee <= 0) {
            callback.onSuccess();
            return;
        }
        order("record_" + data.ID, "1", payType, fee, fee);
        callback.onCancel();
    }

    void order(String productId, String quantity, String type, double price, double originalPrice) {
        HttpClient.get("api/pay", new HttpClient.Callback() {
            @Override
            public void onSuccess(JSONObject answer) {
                JSONObject order = answer.optJSONObject("data");
                Toast.makeText(context, "订单" + order.optString("orderId") + "未支付", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(String message) {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        }, "userId", UserManager.getInstance(context).userId, "productId", productId, "quantity", quantity,
                "type", type, "price", String.valueOf(price), "originalPrice", String.valueOf(originalPrice));
    }
}
