package com.my.peiyinapp.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.my.peiyinapp.R;
import com.my.peiyinapp.bl.bizinterface.model.TextSamples;

import java.util.ArrayList;
import java.util.List;

/** Sample texts, a row each; tapping one hands its text on. */
public class VoiceSamplesAdapter extends BaseAdapter {
    public interface OnSampleClickListener {
        void onSampleClick(String name, String tabType, String platformId);
    }

    private final Context context;
    private List<TextSamples.Item> items = new ArrayList<>();
    private OnSampleClickListener listener;

    public VoiceSamplesAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<TextSamples.Item> items) {
        this.items = items;
    }

    public void setOnSampleClickListener(OnSampleClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_text_sample, parent, false);
        }
        final TextSamples.Item item = items.get(position);
        ((TextView) convertView).setText(item.name);
        convertView.setOnClickListener(v -> listener.onSampleClick(item.name, item.type, item.id));
        return convertView;
    }
}
