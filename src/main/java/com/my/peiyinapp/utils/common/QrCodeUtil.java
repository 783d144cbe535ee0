package com.my.peiyinapp.utils.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/** Image helpers. */
public class QrCodeUtil {
    /**
     * Returns a copy of the bitmap with the text drawn on it; size and offsets are in dp, the
     * offsets from the top left corner.
     */
    public static Bitmap addTextWatermark(Context context, Bitmap src, String text, int textSize, int color, int x, int y) {
        float density = context.getResources().getDisplayMetrics().density;
        Bitmap result = src.copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextSize(textSize * density);
        new Canvas(result).drawText(text, x * density, y * density + paint.getTextSize(), paint);
        return result;
    }
}
