package com.my.peiyinapp.common.config;

import com.my.peiyinapp.MyApplication;

import common.utils.cache.DataCache;

/** Settings the server hands the app with its products. */
public class ConfigManager {
    public static final String KEY_PRICE_TEXT = "price_text";

    public static PriceConfig getPriceConfig() {
        return new PriceConfig();
    }

    public static class PriceConfig {
        /** "VIP text|SVIP text", the charge screen's tab subtitles. */
        public String getPriceText() {
            return (String) DataCache.get(MyApplication.getContext(), KEY_PRICE_TEXT, "开通会员|开通超级会员");
        }
    }
}
