package com.my.peiyinapp.common.util;

import android.content.Context;

public class ScreenUtils {
    /** The screen's width in pixels. */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
