/*
 * Fills item_record rows from real-person samples through the ListAdapter base: the title gets the
 * sample name, the time line the anchor name and price, and the loop and more icons are hidden.
 * One playing position is kept for the whole list, so at most one row's play button reads stop.
 */
package com.my.peiyinapp.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.my.peiyinapp.R;
import com.my.peiyinapp.bl.bizinterface.model.RealSampleInfo;
import com.my.peiyinapp.common.DownloadCallbacks;

import java.util.List;

/** The real persons' samples: name, voice and price, a play toggle, and 下单. */
public class RealSampleAdapter extends ListAdapter<RealSampleInfo> {
    private DownloadCallbacks.SampleActionListener listener;
    /**
     * Position of the row shown as playing, or -1 for none.
     */
    private int playing = -1;

    public RealSampleAdapter(Context context) {
        super(context, R.layout.item_record);
    }

    public void setSamples(List<RealSampleInfo> samples) {
        setData(samples);
    }

    public void setOnSampleActionListener(DownloadCallbacks.SampleActionListener listener) {
        this.listener = listener;
    }

    @Override
    protected void bind(View row, final RealSampleInfo item, final int position) {
        ((TextView) row.findViewById(R.id.m_title_tv)).setText(item.name);
        ((TextView) row.findViewById(R.id.m_time_tv)).setText(item.anchorname + "  ￥" + item.price);
        row.findViewById(R.id.m_loop_iv).setVisibility(View.GONE);
        row.findViewById(R.id.m_more_iv).setVisibility(View.GONE);
        TextView play = row.findViewById(R.id.m_play_iv);
        play.setText(position == playing ? R.string.stop : R.string.play);
        play.setBackgroundResource(position == playing ? R.drawable.record_pause : R.drawable.gray_play_btn_bg);
        play.setOnClickListener(v -> {
            // A tap on the playing row stops it, and a tap on another row takes over. For example,
            // with playing 2, a tap on row 5 gives start true and playing 5.
            boolean start = playing != position;
            playing = start ? position : -1;
            // Rebinds every row so the previously playing one falls back to play.
            notifyDataSetChanged();
            listener.onPlayToggle(item.sampleurl, start);
        });
        TextView order = row.findViewById(R.id.m_export_tv);
        order.setText("下单");
        order.setOnClickListener(v -> listener.onSampleClick(position));
    }
}
