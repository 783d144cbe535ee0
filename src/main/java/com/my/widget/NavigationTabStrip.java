/*
 * Builds one equally weighted TextView per title and colours the titles from the bound ViewPager's
 * current page. Tapping a title moves the pager, and each page change recolours the titles. The
 * active index is read from the pager on every call, so the strip keeps no selection of its own,
 * and page 0 counts as active before a pager is bound. onDraw marks the active title with a dot
 * under its horizontal centre.
 */
package com.my.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

/** Titles of a ViewPager's pages; the current one takes the active colour and a point under it. */
public class NavigationTabStrip extends LinearLayout {
    public enum StripType {
        POINT
    }

    private ViewPager viewPager;
    private Typeface typeface = Typeface.DEFAULT;
    private int activeColor;
    private int inactiveColor;
    private StripType stripType = StripType.POINT;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public NavigationTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A LinearLayout skips onDraw by default; without this call the dot would never be drawn.
        setWillNotDraw(false);
    }

    public void setTitles(String... titles) {
        removeAllViews();
        for (int i = 0; i < titles.length; i++) {
            final int index = i;
            TextView title = new TextView(getContext());
            title.setText(titles[i]);
            title.setGravity(Gravity.CENTER);
            title.setPadding(0, 16, 0, 24);
            // The click reads viewPager when the tap happens, so setViewPager must have run before
            // any title is tapped.
            title.setOnClickListener(v -> viewPager.setCurrentItem(index));
            // Width 0 with weight 1 splits the row evenly, so three titles each get a third.
            addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        showActive();
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
        showActive();
    }

    public void setViewPager(ViewPager pager, int index) {
        viewPager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showActive();
            }
        });
        // showActive follows so the titles are coloured even when no page change is reported for
        // this index.
        pager.setCurrentItem(index);
        showActive();
    }

    public void setStripType(StripType type) {
        stripType = type;
        invalidate();
    }

    public void setActiveColor(int color) {
        activeColor = color;
        showActive();
    }

    public void setInactiveColor(int color) {
        inactiveColor = color;
        showActive();
    }

    private int current() {
        return viewPager == null ? 0 : viewPager.getCurrentItem();
    }

    private void showActive() {
        for (int i = 0; i < getChildCount(); i++) {
            TextView title = (TextView) getChildAt(i);
            title.setTypeface(typeface);
            title.setTextColor(i == current() ? activeColor : inactiveColor);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // getChildAt gives null for an index past the titles, for example before setTitles, and
        // then no dot is drawn.
        View title = getChildAt(current());
        if (stripType == StripType.POINT && title != null) {
            paint.setColor(activeColor);
            // The radius of 6 and the lift of 8 are raw pixels, not dp.
            canvas.drawCircle((title.getLeft() + title.getRight()) / 2f, getHeight() - 8, 6, paint);
        }
    }
}
