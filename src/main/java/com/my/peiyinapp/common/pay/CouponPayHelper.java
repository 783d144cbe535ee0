/*
 * Turns coupon-screen purchases into orders through PayHelper.order, building a fresh PayHelper
 * from the context kept at creation for each call.
 */
package com.my.peiyinapp.common.pay;

import android.app.Activity;
import android.content.Context;

/** WeChat orders of SVIP products, through the same billing stand-in as PayHelper. */
public class CouponPayHelper {
    private final Context context;

    private CouponPayHelper(Context context) {
        this.context = context;
    }

    public static CouponPayHelper getInstance(Context context) {
        return new CouponPayHelper(context);
    }

    /**
     * Sends the order with type "1" and the caller's quantity.
     */
    public void payCoupon(String quantity, String productId, double price, double originalPrice, Activity activity) {
        PayHelper.getInstance(context).order(productId, quantity, "1", price, originalPrice);
    }

    /**
     * Orders one unit, using the caller's type as the order's type.
     */
    public void payCouponWithType(String productId, String type, double price, double originalPrice, int payType, Activity activity) {
        PayHelper.getInstance(context).order(productId, "1", type, price, originalPrice);
    }
}
