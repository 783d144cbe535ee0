package com.my.peiyinapp.bl.bizinterface.model;

import java.io.Serializable;

/** A coupon: its value, its text, and its validity in epoch seconds. */
public class CouponInfos implements Serializable {
    public String price;
    public String desc;
    public String start_time;
    public String end_time;
}
