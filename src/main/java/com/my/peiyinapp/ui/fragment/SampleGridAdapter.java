package com.my.peiyinapp.ui.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.my.peiyinapp.R;

import java.util.List;

/** The sample types in a grid; the selected one is marked. */
public class SampleGridAdapter extends BaseAdapter {
    private final Context context;
    private final List<String> titles;
    private int selectedPosition;

    public SampleGridAdapter(Context context, List<String> titles) {
        this.context = context;
        this.titles = titles;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public Object getItem(int position) {
        return titles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView title = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_text_sample, parent, false));
        title.setText(titles.get(position));
        title.setBackgroundResource(position == selectedPosition ? R.drawable.charge_selected : R.drawable.charge_normal);
        return title;
    }
}
