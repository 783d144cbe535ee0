package com.my.peiyinapp.ui.adapter;

import android.content.Context;

/** The privileges of a membership: an icon over a title each. */
public class PrivilegeAdapter extends ToolAdapter {
    public PrivilegeAdapter(Context context) {
        super(context);
        setType(1);
    }
}
