package com.my.peiyinapp.bl.db;

import android.content.Context;

import com.google.gson.Gson;
import com.my.peiyinapp.MyApplication;
import com.my.peiyinapp.common.config.AppConfig;
import com.my.utils.strings.StringUtil;

import common.utils.cache.DataCache;

/**
 * The signed-in user, kept in preferences. Membership is read from the VIP
 * fields that the server gave (AppConfig).
 */
public class UserManager {
    private static final String KEY_USER = "current_user";

    public String userId;
    public String nickname;
    public String avatarUrl;
    public String deviceId;
    public String expireTime;
    public String vipExpire;
    public String voiceName;
    public String defaultVoice;
    /** Whose records are stored now: the user's id, "" when signed out. */
    public String CURRENT_USER = "";

    public static UserManager getInstance(Context context) {
        String json = (String) DataCache.get(context, KEY_USER, "");
        UserManager user = StringUtil.isEmpty(json) ? null : new Gson().fromJson(json, UserManager.class);
        return user == null ? new UserManager() : user;
    }

    public static UserManager getUserInfo(Context context) {
        return getInstance(context);
    }

    public static UserManager getUser() {
        return getInstance(MyApplication.getContext());
    }

    public void save(Context context) {
        CURRENT_USER = userId == null ? "" : userId;
        DataCache.put(context, KEY_USER, new Gson().toJson(this));
    }

    public boolean isLogin() {
        return StringUtil.isNotEmpty(userId);
    }

    /** A signed-in user whose server record holds a membership: the super tier or a member type. */
    public boolean isVip() {
        if (!isLogin()) {
            return false;
        }
        AppConfig config = AppConfig.getInstance();
        String memberType = config.getMemberType();
        return "1".equals(config.getVipLevel())
                || (StringUtil.isNotEmpty(memberType) && !"-1".equals(memberType) && !"0".equals(memberType));
    }
}
