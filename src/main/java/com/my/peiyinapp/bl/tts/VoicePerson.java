package com.my.peiyinapp.bl.tts;

/** One voice of a multi-voice text: the voice, its part of the text, its picture. */
public class VoicePerson {
    public String id;
    public String name;
    public String intput;
    public int icon;
}
