package com.my.peiyinapp.bl.rxbus;

/** Posted on the "record" tag: code 1 starts recording segment index, 2 starts a new segment, 3 pauses. */
public class RecordEvent {
    public final int code;
    public final int index;

    public RecordEvent(int code, int index) {
        this.code = code;
        this.index = index;
    }
}
