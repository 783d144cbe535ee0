package com.my.peiyinapp.common.ad;

/**
 * Ads are not rebuilt: a plain stand-in that never has an ad, so nothing is being prechecked.
 */
public class AdManager {
    private static final AdManager INSTANCE = new AdManager();

    public static AdManager getInstance() {
        return INSTANCE;
    }

    public boolean isPrecheckingAd() {
        return false;
    }
}
