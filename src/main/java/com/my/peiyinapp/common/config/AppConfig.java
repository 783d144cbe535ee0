package com.my.peiyinapp.common.config;

import android.content.Context;

import com.my.peiyinapp.MyApplication;

import common.utils.cache.DataCache;

/**
 * The app's settings, kept in DataCache.
 */
public class AppConfig {
    public static final String KEY_BASE_URL = "base_url";
    public static final int DEFAULT_PORT = 8090;

    private static AppConfig instance;
    private final Context context;

    private AppConfig(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AppConfig getInstance() {
        if (instance == null || instance.context != MyApplication.getContext().getApplicationContext()) {
            instance = new AppConfig(MyApplication.getContext());
        }
        return instance;
    }

    /** The server's base URL, ending in '/'. */
    public String getBaseUrl() {
        return (String) DataCache.get(context, KEY_BASE_URL, "http://127.0.0.1:" + DEFAULT_PORT + "/");
    }

    public void setBaseUrl(String url) {
        DataCache.put(context, KEY_BASE_URL, url);
    }

    /** Whether the tools page offers 去除水印. */
    public boolean isWatermarkEnabled() {
        return (Boolean) DataCache.get(context, "watermark_enabled", true);
    }

    public void setWatermarkEnabled(boolean enabled) {
        DataCache.put(context, "watermark_enabled", enabled);
    }

    /** The user's member type from the server: empty, "-1" or "0" when none. */
    public String getMemberType() {
        return (String) DataCache.get(context, "member_type", "");
    }

    /** "1" for the super member tier. */
    public String getVipLevel() {
        return (String) DataCache.get(context, "vip_level", "");
    }

    public void setVipInfo(String memberType, String vipLevel) {
        DataCache.put(context, "member_type", memberType);
        DataCache.put(context, "vip_level", vipLevel);
    }
}
