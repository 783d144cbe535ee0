/*
 * Reads the coin balance through VipInfo for the given context each time it is asked; every
 * getInstance call makes a new, stateless wrapper.
 */
package com.my.peiyinapp.bl.db;

import android.content.Context;

import com.my.peiyinapp.utils.account.VipInfo;

/** The user's coins. */
public class WalletManager {
    private final Context context;

    private WalletManager(Context context) {
        this.context = context;
    }

    public static WalletManager getInstance(Context context) {
        return new WalletManager(context);
    }

    public int getBalance() {
        return VipInfo.getVipInfo(context).getCoinCount();
    }
}
