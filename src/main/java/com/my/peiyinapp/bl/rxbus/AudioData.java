package com.my.peiyinapp.bl.rxbus;

/** A block of recorded samples, posted on the "record" tag for the wave. */
public class AudioData {
    private final short[] shorts;
    private final int length;

    public AudioData(short[] shorts, int length) {
        this.shorts = shorts;
        this.length = length;
    }

    public short[] getShorts() {
        return shorts;
    }

    public int getLength() {
        return length;
    }
}
