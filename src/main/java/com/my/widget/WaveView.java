/*
 * Keeps the last 200 samples in a fixed array. addValue shifts the samples left so the newest sits
 * in the last slot, and onDraw draws one bar per filled slot, mirrored around the vertical middle.
 */
package com.my.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** A scrolling waveform: each value added is a bar, the newest on the right. */
public class WaveView extends View {
    private final short[] values = new short[200];
    private int count;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF3A9FFB);
    }

    public void addValue(short value) {
        System.arraycopy(values, 1, values, 0, values.length - 1);
        values[values.length - 1] = value;
        // count stops at 200. Until then only the rightmost count slots hold samples, which is why
        // drawing starts at values.length - count.
        count = Math.min(count + 1, values.length);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float step = getWidth() / (float) values.length;
        float middle = getHeight() / 2f;
        for (int i = values.length - count; i < values.length; i++) {
            // Scales by 32768, the magnitude of Short.MIN_VALUE, so a sample of 16384 reaches half
            // way from the middle to the edge. The extra 1 on each side keeps silence a 2-pixel
            // line.
            float half = Math.abs(values[i]) / 32768f * middle;
            canvas.drawRect(i * step, middle - half - 1, i * step + step / 2, middle + half + 1, paint);
        }
    }
}
