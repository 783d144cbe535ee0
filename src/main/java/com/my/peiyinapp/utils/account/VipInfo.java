/*
 * Reads the coin count stored in DataCache into an immutable snapshot. Each getVipInfo call reads
 * the stored value again, and an absent key gives 0.
 */
package com.my.peiyinapp.utils.account;

import android.content.Context;

import common.utils.cache.DataCache;

/** The user's coins, as the server last gave them. */
public class VipInfo {
    public static final String KEY_COIN = "coin_count";
    private final int coinCount;

    private VipInfo(int coinCount) {
        this.coinCount = coinCount;
    }

    public static VipInfo getVipInfo(Context context) {
        // The Integer default makes DataCache read the key as an int.
        return new VipInfo((Integer) DataCache.get(context, KEY_COIN, 0));
    }

    public int getCoinCount() {
        return coinCount;
    }
}
