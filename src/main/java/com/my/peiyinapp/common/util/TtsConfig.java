/*
 * Writes each dubbing choice straight to DataCache under its own tts_ key, one setter per value.
 * getInstance builds a new wrapper around the given context on every call, so instances hold no
 * state of their own.
 */
package com.my.peiyinapp.common.util;

import android.content.Context;

import com.google.gson.Gson;
import com.my.peiyinapp.bl.tts.VoicePerson;

import java.util.List;

import common.utils.cache.DataCache;

/** The dubbing settings the text box uses: voice, its flags, background music, voices of a multi-voice text. */
public class TtsConfig {
    private final Context context;

    private TtsConfig(Context context) {
        this.context = context;
    }

    public static TtsConfig getInstance(Context context) {
        return new TtsConfig(context);
    }

    public void setAnchorId(String id) {
        DataCache.put(context, "tts_anchor_id", id);
    }

    public void setAnchorName(String name) {
        DataCache.put(context, "tts_anchor_name", name);
    }

    public void setIssvip(String issvip) {
        DataCache.put(context, "tts_issvip", issvip);
    }

    public void setIssrt(String issrt) {
        DataCache.put(context, "tts_issrt", issrt);
    }

    public void setBgMusic(String name) {
        DataCache.put(context, "tts_bg_music", name);
    }

    public void setVoiceList(List<VoicePerson> voices) {
        // The voice list is stored as one JSON string made by Gson, so a reader must parse it back
        // into VoicePerson objects; a null list becomes the text "null".
        DataCache.put(context, "tts_voices", new Gson().toJson(voices));
    }
}
