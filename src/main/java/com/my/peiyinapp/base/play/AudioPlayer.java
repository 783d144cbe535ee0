/*
 * Two play-back paths share the playing flag and stop(). play(path, data) streams a PCM file
 * through AudioTrack on a new thread and reports to the PlayCallback. play(url) prepares a
 * MediaPlayer asynchronously and reports to the AudioListener. Each play call first calls stop(),
 * which clears the flags and releases any MediaPlayer.
 */
package com.my.peiyinapp.base.play;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Plays a recorded PCM file (16 kHz, 16-bit mono, after its 44-byte header) with AudioTrack,
 * handing each block to a DataCallback; or a URL with MediaPlayer.
 */
public class AudioPlayer {
    public interface PlayCallback {
        /** A play-back of the file has been stopped (stop()) before its end. */
        void onStart();

        /** The file has been played to its end. */
        void onSegmentEnd();

        void onPlayComplete();

        void onError(String msg);
    }

    public interface DataCallback {
        void onData(byte[] data);
    }

    public interface AudioListener {
        void onStart();

        void onPrepared();

        void onPlayComplete();

        void onStop();
    }

    private static final int RATE = 16000;
    private PlayCallback callback;
    private AudioListener listener;
    /**
     * Volatile because the PCM thread reads it in its loop while stop() clears it from another
     * thread.
     */
    private volatile boolean playing;
    private boolean loading;
    private MediaPlayer mediaPlayer;
    /**
     * Applied to both channels of the next MediaPlayer that play(url) creates, not to one already
     * playing.
     */
    private float volume = 1f;

    public AudioPlayer() {
    }

    public AudioPlayer(PlayCallback callback) {
        this.callback = callback;
    }

    public void setListener(AudioListener listener) {
        this.listener = listener;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public boolean isPlaying() {
        return playing;
    }

    public boolean isLoading() {
        return loading;
    }

    /** Plays the PCM file on a thread of its own. */
    public void play(final String path, final DataCallback data) {
        stop();
        playing = true;
        new Thread(() -> {
            int size = AudioTrack.getMinBufferSize(RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
            AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, RATE, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(size, 4096), AudioTrack.MODE_STREAM);
            try (InputStream in = new FileInputStream(path)) {
                track.play();
                // Skips the 44-byte header so that only samples reach the track.
                in.skip(44);
                byte[] buffer = new byte[4096];
                for (int n; playing && (n = in.read(buffer)) > 0; ) {
                    track.write(buffer, 0, n);
                    // Makes a fresh copy for each block, because the next read reuses buffer and
                    // the callback may keep the array.
                    byte[] block = new byte[n];
                    System.arraycopy(buffer, 0, block, 0, n);
                    data.onData(block);
                }
                // Tells the two endings apart: playing still true means the file ran out, while
                // false means stop() cleared it mid-file, which is reported through onStart.
                boolean ended = playing;
                playing = false;
                if (ended) {
                    callback.onSegmentEnd();
                } else {
                    callback.onStart();
                }
            } catch (IOException e) {
                playing = false;
                callback.onError(e.getMessage());
            } finally {
                // The track is released on every path, including errors.
                track.release();
            }
        }).start();
    }

    /** Streams the URL. */
    public void play(String url) {
        stop();
        mediaPlayer = new MediaPlayer();
        loading = true;
        try {
            mediaPlayer.setDataSource(url);
        } catch (IOException | RuntimeException e) {
            loading = false;
            return;
        }
        mediaPlayer.setVolume(volume, volume);
        // These callbacks call listener without a null check, so setListener must come before
        // play(url).
        mediaPlayer.setOnPreparedListener(mp -> {
            loading = false;
            playing = true;
            mp.start();
            listener.onPrepared();
            listener.onStart();
        });
        mediaPlayer.setOnCompletionListener(mp -> {
            playing = false;
            listener.onPlayComplete();
        });
        mediaPlayer.prepareAsync();
    }

    public void stop() {
        // Read before the flags are cleared, so onStop fires only when a MediaPlayer existed and
        // was loading or playing; stopping PCM play-back raises no onStop.
        boolean wasPlaying = playing || loading;
        playing = false;
        loading = false;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
            if (wasPlaying && listener != null) {
                listener.onStop();
            }
        }
    }
}
