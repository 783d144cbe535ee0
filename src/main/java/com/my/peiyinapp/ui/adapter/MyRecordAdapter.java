/*
 * Binds TTSData records to item_record rows and forwards their buttons to ActionListener.
 * selectedIndex marks the one row shown as playing, and the click handlers change it and redraw
 * before they tell the listener.
 */
package com.my.peiyinapp.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.my.peiyinapp.R;
import com.my.peiyinapp.bl.db.TTSData;

/**
 * The records: title and time, a play button that stops the row playing (selectedIndex), a loop
 * button, the more menu and export.
 */
public class MyRecordAdapter extends ListAdapter<TTSData> {
    public interface ActionListener {
        void onPlay(TTSData data, boolean isLoop, boolean play);

        void onMore(TTSData data, int index);

        void onExport(TTSData data);
    }

    /**
     * -1 means no row is playing.
     */
    public int selectedIndex = -1;
    private ActionListener listener;

    public MyRecordAdapter(Context context) {
        super(context, R.layout.item_record);
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    @Override
    protected void bind(View row, final TTSData item, final int position) {
        ((TextView) row.findViewById(R.id.m_title_tv)).setText(item.title);
        ((TextView) row.findViewById(R.id.m_time_tv)).setText(item.time);
        TextView play = row.findViewById(R.id.m_play_iv);
        boolean playing = position == selectedIndex;
        play.setText(playing ? R.string.stop : R.string.play);
        play.setBackgroundResource(playing ? R.drawable.record_pause : R.drawable.gray_play_btn_bg);
        play.setOnClickListener(v -> {
            // A tap toggles the row. With selectedIndex 2, tapping row 2 sets -1 and sends
            // play=false, while tapping row 4 sets 4 and sends play=true, and row 2's stop button
            // turns back to play.
            boolean start = selectedIndex != position;
            selectedIndex = start ? position : -1;
            notifyDataSetChanged();
            listener.onPlay(item, false, start);
        });
        row.findViewById(R.id.m_loop_iv).setOnClickListener(v -> {
            // Loop always marks this row and starts it looping, even when it is already playing.
            selectedIndex = position;
            notifyDataSetChanged();
            listener.onPlay(item, true, true);
        });
        row.findViewById(R.id.m_more_iv).setOnClickListener(v -> listener.onMore(item, position));
        row.findViewById(R.id.m_export_tv).setOnClickListener(v -> listener.onExport(item));
    }
}
