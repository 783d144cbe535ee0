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
}
