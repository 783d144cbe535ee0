package com.my.peiyinapp.bl.rxbus;

import com.my.peiyinapp.bl.bizinterface.model.CouponInfos;

/**
 * Posted on the "refresh" tag: action names what happened, the other fields carry its data.
 */
public class RefreshEvent {
    public String action;
    public int type;
    public int index;
    public int position;
    public int code;
    public CouponInfos coupon;

    public RefreshEvent(String action) {
        this.action = action;
    }

    public CouponInfos getCoupon() {
        return coupon;
    }
}
