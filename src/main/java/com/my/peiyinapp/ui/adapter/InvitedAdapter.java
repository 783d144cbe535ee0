package com.my.peiyinapp.ui.adapter;

import android.content.Context;

/** The users invited, a row each: when, and what it earned. */
public class InvitedAdapter extends HistoryAdapter {
    public InvitedAdapter(Context context) {
        super(context);
    }
}
