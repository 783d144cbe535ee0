/*
 * A process-wide singleton holding at most one MediaPlayer. playUrl releases the previous player,
 * then prepares the new URL asynchronously and reports preparation, completion and errors to the
 * listener it was given.
 */
package com.my.peiyinapp.bl.aliyunplayer;

import android.media.MediaPlayer;

import com.aliyun.player.bean.ErrorInfo;

import java.io.IOException;

/** Plays one sample URL at a time, through Android's MediaPlayer. */
public class AliyunPlayerManager {
    public interface PlayerEventListener {
        boolean onCompletion();

        void onPrepared();

        void onProgress(long position);

        void onError(ErrorInfo error);
    }

    private static final AliyunPlayerManager INSTANCE = new AliyunPlayerManager();
    private MediaPlayer player;

    public static AliyunPlayerManager getInstance() {
        return INSTANCE;
    }

    public void playUrl(String url, final PlayerEventListener listener) {
        stop();
        player = new MediaPlayer();
        player.setOnPreparedListener(mp -> {
            mp.start();
            listener.onPrepared();
        });
        player.setOnCompletionListener(mp -> listener.onCompletion());
        // Returning true marks the error as handled, so MediaPlayer does not go on to call the
        // completion listener.
        player.setOnErrorListener((mp, what, extra) -> {
            listener.onError(new ErrorInfo(what, "播放出错"));
            return true;
        });
        try {
            player.setDataSource(url);
            player.prepareAsync();
        } catch (IOException | IllegalArgumentException e) {
            listener.onError(new ErrorInfo(-1, e.getMessage()));
        }
    }

    public void stop() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
