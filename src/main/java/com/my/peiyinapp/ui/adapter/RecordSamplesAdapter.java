package com.my.peiyinapp.ui.adapter;

import android.view.View;
import android.widget.TextView;

import com.my.peiyinapp.MyApplication;
import com.my.peiyinapp.R;
import com.my.peiyinapp.bl.bizinterface.model.RecordSamples;

import java.util.List;

/**
 * Record samples, a row each: its title, a playing mark (sound_play) in place of the line
 * (sound_line) while it plays, a hint, an ad slot, and export. mode 0 lists them all.
 */
public class RecordSamplesAdapter extends ListAdapter<RecordSamples.ItemsBean> {
    public interface OnSampleActionListener {
        void onItemClick(View view, int position);

        void onExport(RecordSamples.ItemsBean item);
    }

    private final OnSampleActionListener listener;

    public RecordSamplesAdapter(List<RecordSamples.ItemsBean> items, OnSampleActionListener listener, int mode) {
        super(MyApplication.getContext(), R.layout.item_record_sample);
        this.listener = listener;
        setData(items);
    }

    @Override
    protected void bind(final View row, final RecordSamples.ItemsBean item, final int position) {
        ((TextView) row.findViewById(R.id.m_title_tv)).setText(item.getTitle());
        ((TextView) row.findViewById(R.id.m_money_tv)).setText(item.getFee() + "金币");
        row.setOnClickListener(v -> listener.onItemClick(row, position));
        row.findViewById(R.id.m_export_tv).setOnClickListener(v -> listener.onExport(item));
    }
}
