/*
 * Binds each cloud work into the shared item_record layout, keeping only the title, the
 * description line and the more icon, whose tap reports the row position.
 */
package com.my.peiyinapp.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.my.peiyinapp.R;
import com.my.peiyinapp.bl.bizinterface.model.CloudDetails;

/** The works: title and description, and the more menu. */
public class WorksAdapter extends ListAdapter<CloudDetails> {
    public interface OnMoreClickListener {
        void onMoreClick(int position);
    }

    private OnMoreClickListener listener;

    public WorksAdapter(Context context) {
        super(context, R.layout.item_record);
    }

    public void setOnMoreClickListener(OnMoreClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void bind(View row, CloudDetails item, final int position) {
        ((TextView) row.findViewById(R.id.m_title_tv)).setText(item.title);
        ((TextView) row.findViewById(R.id.m_time_tv)).setText(item.description);
        // RealSampleAdapter uses the play control and export slot of this layout, so they are
        // hidden here on every bind, together with the loop icon.
        for (int id : new int[]{R.id.m_play_iv, R.id.m_loop_iv, R.id.m_export_tv}) {
            row.findViewById(id).setVisibility(View.GONE);
        }
        // The listener gets the position, which indexes the list this adapter holds.
        row.findViewById(R.id.m_more_iv).setOnClickListener(v -> listener.onMoreClick(position));
    }
}
