/*
 * Base for the ListView adapters: a subclass gives the row layout and a bind method. getView
 * inflates a row only when no recycled view is offered, so bind runs on every display and must set
 * everything it changes in a row.
 */
package com.my.peiyinapp.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/** A list of items, each shown in a row of the given layout by bind. */
public abstract class ListAdapter<T> extends BaseAdapter {
    protected final Context context;
    private final int layout;
    protected List<T> data = new ArrayList<>();

    protected ListAdapter(Context context, int layout) {
        this.context = context;
        this.layout = layout;
    }

    public void setData(List<T> data) {
        // null becomes an empty list, so getCount returns 0 instead of failing.
        this.data = data == null ? new ArrayList<>() : data;
    }

    protected abstract void bind(View row, T item, int position);

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so an item's id changes when the data before it changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layout, parent, false);
        }
        bind(convertView, data.get(position), position);
        return convertView;
    }
}
