package com.my.widget;

import android.content.Context;
import android.util.AttributeSet;

/** A grid as tall as its rows, inside a scrolling page. */
public class GridViewForScrollView extends MYGridView {
    public GridViewForScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
