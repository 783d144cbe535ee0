package com.my.peiyinapp.bl.rxbus;

/**
 * Posted on the "refresh" tag: action names what happened, the other fields carry its data.
 */
public class RefreshEvent {
    public String action;
    public int type;
    public int index;
    public int position;
    public int code;

    public RefreshEvent(String action) {
        this.action = action;
    }
}
