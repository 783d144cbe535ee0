package com.my.peiyinapp.core.audio;

import com.my.peiyinapp.bl.db.UserManager;

/** Who may pick media to extract from: a signed-in user (authorized) or a member (granted). */
public class AudioListener {
    private static final AudioListener INSTANCE = new AudioListener();

    public static AudioListener getInstance() {
        return INSTANCE;
    }

    public boolean isAuthorized() {
        return UserManager.getUser().isLogin();
    }

    public boolean isGranted() {
        return UserManager.getUser().isVip();
    }
}
