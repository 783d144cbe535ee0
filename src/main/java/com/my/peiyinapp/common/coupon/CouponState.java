/*
 * One shared instance reads the coupon_disabled flag from DataCache on each call, so coupons count
 * as on until that setting is stored as true.
 */
package com.my.peiyinapp.common.coupon;

import com.my.peiyinapp.MyApplication;

import common.utils.cache.DataCache;

/** Whether coupons are switched off (the coupon_disabled setting). */
public class CouponState {
    private static final CouponState INSTANCE = new CouponState();

    public static CouponState getInstance() {
        return INSTANCE;
    }

    public boolean isCouponDisabled() {
        return (Boolean) DataCache.get(MyApplication.getContext(), "coupon_disabled", false);
    }
}
