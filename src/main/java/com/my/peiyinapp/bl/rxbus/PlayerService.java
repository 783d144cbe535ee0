/*
 * Plays one record at a time as a service driven by RxBus events on the "music" tag, which it
 * registers for when created and leaves when destroyed. Each play request first stops and drops
 * the current AudioPlayer. It then plays the local PCM file when one is named and exists,
 * otherwise the url, and a request with neither only stops playback. The Finish listener reports
 * natural ends back on the same tag.
 */
package com.my.peiyinapp.bl.rxbus;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.my.peiyinapp.base.play.AudioPlayer;
import com.my.peiyinapp.common.utils.StorageTasks;
import com.my.utils.strings.StringUtil;

/**
 * Plays records on the "music" tag: play_music_pcm plays the record's PCM file, or its url when it
 * has none; pause_music_pcm stops. The end of a record is posted as play_finish.
 */
public class PlayerService extends Service {
    /**
     * The one active player, or null; replaced on each play request.
     */
    private AudioPlayer player;

    @Override
    public void onCreate() {
        super.onCreate();
        RxBus.get().register(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Not bindable; it is driven only through events.
        return null;
    }

    @Subscribe(thread = EventThread.MAIN_THREAD, tags = {@Tag("music")})
    public void onMusic(MusicPcmEvent event) {
        if ("play_music_pcm".equals(event.action)) {
            stop();
            // A PCM name that is set but whose file is gone falls back to the url.
            if (StringUtil.isNotEmpty(event.rawPcmFileName) && StorageTasks.exists(event.rawPcmFileName)) {
                player = new AudioPlayer(new Finish());
                // The per-block data callback ignores each block; only the end is reported.
                player.play(event.rawPcmFileName, data -> { });
            } else if (StringUtil.isNotEmpty(event.url)) {
                player = new AudioPlayer();
                // Url playback reports its end through the listener rather than the constructor.
                player.setListener(new Finish());
                player.play(event.url);
            }
        } else if ("pause_music_pcm".equals(event.action)) {
            stop();
        }
    }

    private void stop() {
        if (player != null) {
            player.stop();
            player = null;
        }
    }

    @Override
    public void onDestroy() {
        stop();
        RxBus.get().unregister(this);
        super.onDestroy();
    }

    /** Posts play_finish when either kind of playing ends by itself. */
    private static class Finish implements AudioPlayer.PlayCallback, AudioPlayer.AudioListener {
        @Override
        public void onSegmentEnd() {
            // The end of a PCM segment counts as the end of playing.
            onPlayComplete();
        }

        @Override
        public void onPlayComplete() {
            // play_finish comes back to onMusic on the same tag, which matches neither action
            // there and so ignores it.
            RxBus.get().post("music", new MusicPcmEvent("play_finish"));
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onError(String msg) {
        }

        @Override
        public void onPrepared() {
        }

        @Override
        public void onStop() {
        }
    }
}
