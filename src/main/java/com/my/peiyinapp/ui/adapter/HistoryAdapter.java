/*
 * Binds bill history beans to item_bill rows in a RecyclerView, showing time and fee as text. Each
 * Holder finds its two TextViews once when the row is created, and onBindViewHolder only sets
 * their text. InvitedAdapter reuses it unchanged.
 */
package com.my.peiyinapp.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.my.peiyinapp.R;
import com.my.peiyinapp.bl.bizinterface.model.Bills;

import java.util.ArrayList;
import java.util.List;

/** Bills, a row each: its date and its fee. */
public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.Holder> {
    protected final Context context;
    /**
     * Starts empty, so the list shows no rows before setData.
     */
    private List<Bills.HistoryBean> data = new ArrayList<>();

    public HistoryAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<Bills.HistoryBean> data) {
        // Only the reference is replaced; RecyclerView shows the new rows only after a notify
        // call.
        this.data = data;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_bill, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        Bills.HistoryBean bean = data.get(position);
        holder.time.setText(bean.getTime());
        holder.fee.setText(bean.getFee());
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView time;
        final TextView fee;

        Holder(View itemView) {
            super(itemView);
            // The fee is shown in m_price_tv.
            time = itemView.findViewById(R.id.m_time_tv);
            fee = itemView.findViewById(R.id.m_price_tv);
        }
    }
}
