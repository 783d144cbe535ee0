/*
 * Fills item_charge rows from ChargeInfo. The static bind does the work, so PowerAdapter draws its
 * rows the same way.
 */
package com.my.peiyinapp.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.my.peiyinapp.R;
import com.my.peiyinapp.bl.bizinterface.model.ChargeInfo;

/** The VIP plans: months (终身 from 360) and price; the selected one is framed. */
public class ChargeAdapter extends ListAdapter<ChargeInfo> {
    /**
     * Only the row at this index is framed; after changing it, the list needs notifyDataSetChanged
     * to redraw.
     */
    public int selectedPosition = 0;

    public ChargeAdapter(Context context) {
        super(context, R.layout.item_charge);
    }

    @Override
    protected void bind(View row, ChargeInfo item, int position) {
        bind(row, item, position == selectedPosition);
    }

    static void bind(View view, ChargeInfo info, boolean selected) {
        // The quantity must parse as an int: "12" shows 12个月, and "360" or more shows 终身.
        int months = Integer.parseInt(info.getQuantity());
        ((TextView) view.findViewById(R.id.m_name_tv)).setText(months >= 360 ? "终身" : months + "个月");
        ((TextView) view.findViewById(R.id.m_money_tv)).setText("￥" + info.getPromotionPrice());
        view.setBackgroundResource(selected ? R.drawable.charge_selected : R.drawable.charge_normal);
    }
}
