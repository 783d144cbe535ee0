package com.my.peiyinapp.common.util;

import android.content.Context;

import common.utils.cache.DataCache;

/** The VIP months the user holds, which can be upgraded to SVIP. */
public class VipStore {
    public static final String KEY_VIP_MONTHS = "vip_months";
    private final Context context;

    private VipStore(Context context) {
        this.context = context;
    }

    public static VipStore getInstance(Context context) {
        return new VipStore(context);
    }

    public String getVipMonths() {
        return (String) DataCache.get(context, KEY_VIP_MONTHS, "0");
    }
}
