/*
 * Forwards each order to PayHelper.order with a quantity of 1, passing product, type and prices
 * through, so the outcome appears as PayHelper's toast.
 */
package com.my.peiyinapp.common.pay;

import android.app.Activity;
import android.content.Context;

/** WeChat orders, through the same billing stand-in as PayHelper. */
public class PayRequest {
    private final Context context;

    private PayRequest(Context context) {
        this.context = context;
    }

    public static PayRequest getInstance(Context context) {
        return new PayRequest(context);
    }

    public void submitOrder(String productId, String type, double price, double originalPrice, int channel, Activity activity) {
        PayHelper.getInstance(context).order(productId, "1", type, price, originalPrice);
    }
}
