/*
 * Binds each sample text item into an item_text_sample row, whose root view is itself the
 * TextView, and forwards taps to a listener that must be set beforehand.
 */
package com.my.peiyinapp.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.my.peiyinapp.R;
import com.my.peiyinapp.bl.bizinterface.model.TextSamples;

import java.util.List;

/** Sample texts, a row each; tapping one hands its text on. */
public class VoiceSamplesAdapter extends ListAdapter<TextSamples.Item> {
    public interface OnSampleClickListener {
        void onSampleClick(String name, String tabType, String platformId);
    }

    private OnSampleClickListener listener;

    public VoiceSamplesAdapter(Context context) {
        super(context, R.layout.item_text_sample);
    }

    public void setItems(List<TextSamples.Item> items) {
        setData(items);
    }

    public void setOnSampleClickListener(OnSampleClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void bind(View row, final TextSamples.Item item, int position) {
        ((TextView) row).setText(item.name);
        // Passes the item's name, type and id as the listener's name, tabType and platformId. The
        // listener is read at tap time.
        row.setOnClickListener(v -> listener.onSampleClick(item.name, item.type, item.id));
    }
}
