/*
 * Shows two fixed cards in a RecyclerView. Each position indexes TITLES, COLORS and expireTexts to
 * set the card background, the name and the expiry or price line.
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

/** The charge screen's two cards, VIP and SVIP, each with its expiry or price text. */
public class VipAdapter extends RecyclerView.Adapter<VipAdapter.Holder> {
    private static final String[] TITLES = {"普通会员", "超级会员"};
    /**
     * Opaque ARGB backgrounds, index-matched to TITLES.
     */
    private static final int[] COLORS = {0xFF3A9FFB, 0xFFE6A23C};
    private final Context context;
    /**
     * One entry per card. The entries are null until set, and a TextView shows null as empty.
     */
    private String[] expireTexts = new String[2];

    public VipAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the array without notifying, so call notifyDataSetChanged for bound cards to show
     * the new texts. The array needs at least two entries or binding throws.
     */
    public void setExpireTexts(String[] texts) {
        expireTexts = texts;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_vip_card, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        holder.itemView.setBackgroundColor(COLORS[position]);
        holder.title.setText(TITLES[position]);
        holder.expire.setText(expireTexts[position]);
    }

    @Override
    public int getItemCount() {
        return TITLES.length;
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView expire;

        Holder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.m_name_tv);
            expire = itemView.findViewById(R.id.m_time_tv);
        }
    }
}
