/*
 * Scales a dp value to pixels by the screen density and rounds it, so 10 dp at density 2.75 gives
 * 28.
 */
package com.my.lrcview;

import android.content.Context;

public class DensityUtil {
    /** dp to pixels. */
    public static int dp(int dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
