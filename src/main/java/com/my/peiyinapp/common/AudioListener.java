package com.my.peiyinapp.common;

import android.media.MediaPlayer;

/** The sound of the app's screens. */
public class AudioListener {
    /** The shared player of short sounds; load() readies it, dropping what it held. */
    public static class Player {
        private static final Player INSTANCE = new Player();
        private MediaPlayer player;

        public static Player getInstance() {
            return INSTANCE;
        }

        public void load() {
            if (player != null) {
                player.release();
            }
            player = new MediaPlayer();
        }
    }
}
