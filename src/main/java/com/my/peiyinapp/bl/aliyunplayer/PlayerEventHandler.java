package com.my.peiyinapp.bl.aliyunplayer;

import android.util.Log;

import com.aliyun.player.bean.ErrorInfo;

/** What the sample lists do on player events: log them; an error stops the player. */
public class PlayerEventHandler {
    private static final String TAG = "PlayerEvent";

    public static void handlePrepared(AliyunPlayerManager.PlayerEventListener listener) {
        Log.d(TAG, "prepared");
    }

    public static void handleProgress(AliyunPlayerManager.PlayerEventListener listener, long position) {
        Log.d(TAG, "at " + position);
    }

    public static void handleError(AliyunPlayerManager.PlayerEventListener listener, ErrorInfo error) {
        Log.w(TAG, error.getCode() + " " + error.getMsg());
        AliyunPlayerManager.getInstance().stop();
    }
}
