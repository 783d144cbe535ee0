/*
 * Binds type titles into item_text_sample rows, whose root is a TextView. The row at
 * selectedPosition gets charge_selected and every other row gets charge_normal.
 */
package com.my.peiyinapp.ui.fragment;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.my.peiyinapp.R;
import com.my.peiyinapp.ui.adapter.ListAdapter;

import java.util.List;

/** The sample types in a grid; the selected one is marked. */
public class SampleGridAdapter extends ListAdapter<String> {
    /**
     * Starts at 0, so the first title is marked until setSelectedPosition runs.
     */
    private int selectedPosition;

    public SampleGridAdapter(Context context, List<String> titles) {
        super(context, R.layout.item_text_sample);
        setData(titles);
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // Redraws all rows so the previous pick loses its mark.
        notifyDataSetChanged();
    }

    @Override
    protected void bind(View row, String title, int position) {
        ((TextView) row).setText(title);
        row.setBackgroundResource(position == selectedPosition ? R.drawable.charge_selected : R.drawable.charge_normal);
    }
}
