package com.my.peiyinapp.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.my.peiyinapp.R;
import com.my.peiyinapp.bl.bizinterface.model.RecordSamples;

import java.util.List;

/**
 * Record samples, a row each: its title, a playing mark (sound_play) in place of the line
 * (sound_line) while it plays, a hint, an ad slot, and export. mode 0 lists them all.
 */
public class RecordSamplesAdapter extends BaseAdapter {
    public interface OnSampleActionListener {
        void onItemClick(View view, int position);

        void onExport(RecordSamples.ItemsBean item);
    }

    private final List<RecordSamples.ItemsBean> items;
    private final OnSampleActionListener listener;

    public RecordSamplesAdapter(List<RecordSamples.ItemsBean> items, OnSampleActionListener listener, int mode) {
        this.items = items;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        final View row = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.item_record_sample, parent, false);
        final RecordSamples.ItemsBean item = items.get(position);
        ((TextView) row.findViewById(R.id.m_title_tv)).setText(item.getTitle());
        ((TextView) row.findViewById(R.id.m_money_tv)).setText(item.getFee() + "金币");
        row.setOnClickListener(v -> listener.onItemClick(row, position));
        row.findViewById(R.id.m_export_tv).setOnClickListener(v -> listener.onExport(item));
        return row;
    }
}
