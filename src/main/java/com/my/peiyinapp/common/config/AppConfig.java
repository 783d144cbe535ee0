package com.my.peiyinapp.common.config;

import android.content.Context;
import android.util.Log;

import com.my.peiyinapp.MyApplication;
import com.my.peiyinapp.bl.bizinterface.HttpClient;
import com.my.peiyinapp.common.util.VipStore;
import com.my.peiyinapp.utils.account.VipInfo;

import org.json.JSONObject;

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

    public static AppConfig getInstance(Context context) {
        return getInstance();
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

    /** Whether the tools page offers 去除水印. */
    public boolean isWatermarkEnabled() {
        return (Boolean) DataCache.get(context, "watermark_enabled", true);
    }

    /** The user's member type from the server: empty, "-1" or "0" when none. */
    public String getMemberType() {
        return (String) DataCache.get(context, "member_type", "");
    }

    /** "1" for the super member tier. */
    public String getVipLevel() {
        return (String) DataCache.get(context, "vip_level", "");
    }

    public String getVipExpire() {
        return (String) DataCache.get(context, "vip_expire", "");
    }

    public String getSvipExpire() {
        return (String) DataCache.get(context, "svip_expire", "");
    }

    /** The ordinary membership's expiry, "yyyy-MM-dd HH:mm:ss". */
    public String getExpireDate() {
        return (String) DataCache.get(context, "expire_date", "");
    }

    public String getVipFlag() {
        return (String) DataCache.get(context, "vip_flag", "");
    }

    public String getSvipFlag() {
        return (String) DataCache.get(context, "svip_flag", "");
    }

    /** Keeps the membership fields and coins of a server answer. */
    public void saveVipInfo(JSONObject data) {
        DataCache.put(context, "member_type", data.optString("memberType"));
        DataCache.put(context, "vip_level", data.optString("vipLevel"));
        DataCache.put(context, "vip_expire", data.optString("vipExpire"));
        DataCache.put(context, "svip_expire", data.optString("svipExpire"));
        DataCache.put(context, "expire_date", data.optString("expireDate"));
        DataCache.put(context, "vip_flag", data.optString("vipFlag"));
        DataCache.put(context, "svip_flag", data.optString("svipFlag"));
        DataCache.put(context, VipInfo.KEY_COIN, data.optInt("coin"));
        DataCache.put(context, VipStore.KEY_VIP_MONTHS, data.optString("vipMonths", "0"));
    }

    /** Reads the coupon setting of the SVIP page: whether a coupon may apply to per-month products. */
    public boolean init() {
        return (Boolean) DataCache.get(context, "coupon_per_month", false);
    }

    /**
     * Readies the Alipay channel. Billing is not rebuilt: orders go to the server's billing
     * stand-in, so there is no SDK to start; the choice is only logged.
     */
    public void initAlipay() {
        Log.i("AppConfig", "Alipay orders go to the billing stand-in");
    }

    /** Largest video to extract from, in bytes (setting max_video_size, 100 MB). */
    public long getMaxVideoSize() {
        return (Long) DataCache.get(context, "max_video_size", 100L * 1024 * 1024);
    }

    /** Longest video to extract from, in ms (setting max_video_duration, 10 minutes). */
    public long getMaxVideoDuration() {
        return (Long) DataCache.get(context, "max_video_duration", 10L * 60 * 1000);
    }

    /** Extractions kept for reuse (setting max_history, 10). */
    public int getMaxHistorySize() {
        return (Integer) DataCache.get(context, "max_history", 10);
    }

    /** Fetches the server's settings: the pay centre switch, the VIP price, the share address. */
    public void load() {
        HttpClient.get("api/config", new HttpClient.Callback() {
            @Override
            public void onSuccess(JSONObject answer) throws Exception {
                JSONObject data = answer.getJSONObject("data");
                DataCache.put(context, "pay_center", data.getBoolean("payCenter"));
                DataCache.put(context, "vip_price", data.getInt("vipPrice"));
                DataCache.put(context, "share_base_url", data.getString("shareBaseUrl"));
            }

            @Override
            public void onFailure(String message) {
            }
        });
    }

    /** Whether coins are bought in the pay centre rather than through membership. */
    public boolean isPayCenter() {
        return (Boolean) DataCache.get(context, "pay_center", false);
    }

    /** The coins a recorded record's export costs. */
    public int getVipPrice() {
        return (Integer) DataCache.get(context, "vip_price", 0);
    }

    public String getShareBaseUrl() {
        return (String) DataCache.get(context, "share_base_url", getBaseUrl() + "share");
    }

    /** Whether records are mixed with background music (setting mix_enabled). */
    public boolean isMixEnabled() {
        return (Boolean) DataCache.get(context, "mix_enabled", false);
    }

    /** The background music chosen: its address, name, "name;path" and whether it is used. */
    public void setMusicUrl(String url) {
        DataCache.put(context, "music_url", url);
    }

    public void setMusicName(String name) {
        DataCache.put(context, "music_name", name);
    }

    public void setMusicInfo(String info) {
        DataCache.put(context, "music_info", info);
    }

    public void setMusicSelected(boolean selected) {
        DataCache.put(context, "music_selected", selected);
    }
}
