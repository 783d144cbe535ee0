/*
 * Shows RealInfo orders in item_record rows, with the sample name as title and the anchor name and
 * price below it.
 */
package com.my.peiyinapp.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.my.peiyinapp.R;
import com.my.peiyinapp.bl.bizinterface.model.RealInfo;

/** Real-person orders: the text ordered, the voice and price, and the order's action (export). */
public class OrderAdapter extends ListAdapter<RealInfo> {
    public interface Listener {
        void onItemClick(RealInfo order);
    }

    private Listener listener;

    public OrderAdapter(Context context) {
        super(context, R.layout.item_record);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected void bind(View row, final RealInfo item, int position) {
        ((TextView) row.findViewById(R.id.m_title_tv)).setText(item.samplename);
        ((TextView) row.findViewById(R.id.m_time_tv)).setText(item.anchorname + "  ￥" + item.anchorprice);
        // Play, loop and more are hidden, so the export text is the only control.
        for (int id : new int[]{R.id.m_play_iv, R.id.m_loop_iv, R.id.m_more_iv}) {
            row.findViewById(id).setVisibility(View.GONE);
        }
        // The listener is read on tap, so setListener must be called before the rows can be
        // tapped.
        row.findViewById(R.id.m_export_tv).setOnClickListener(v -> listener.onItemClick(item));
    }
}
