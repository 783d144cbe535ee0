package com.my.peiyinapp.bl.rxbus;

/** Posted on the "music" tag: play_music_pcm, pause_music_pcm, play_finish. */
public class MusicPcmEvent {
    public String action;
    public String rawPcmFileName;
    public String mixPcmFileName;
    public String url;
    public int type;
    public int flag;
    public String workId;

    public MusicPcmEvent(String action) {
        this.action = action;
    }
}
