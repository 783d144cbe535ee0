/*
 * Draws ChargeInfo products in item_charge rows with ChargeAdapter.bind and reports taps by
 * position to OnSelectListener. In mode 1 the first row becomes the upgrade offer: its title shows
 * count months, and its info button goes to OnInfoClickListener. The setters only store values, so
 * refresh must be called to redraw.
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
import com.my.peiyinapp.bl.bizinterface.model.ChargeInfo;
import com.my.peiyinapp.common.listener.OnInfoClickListener;
import com.my.peiyinapp.common.listener.OnSelectListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The SVIP products in a row. In mode 1 item 0 is the upgrade, shown for count months with a
 * button that asks for another count; mode 2 lists the products alone.
 */
public class PowerAdapter extends RecyclerView.Adapter<PowerAdapter.Holder> {
    /**
     * This row is framed. Taps don't change it; the item listener must set it and call refresh.
     */
    public int selectedIndex = 0;
    private final Context context;
    /**
     * The default of 2 means there is no upgrade row.
     */
    private int mode = 2;
    /**
     * The upgrade months for row 0 in mode 1, not the number of items, which getItemCount gives.
     */
    private int count = 1;
    private List<ChargeInfo> data = new ArrayList<>();
    private OnSelectListener itemListener;
    private OnInfoClickListener infoListener;

    public PowerAdapter(Context context) {
        this.context = context;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    public void setData(List<ChargeInfo> data) {
        this.data = data;
    }

    public void setOnItemClickListener(OnSelectListener listener) {
        itemListener = listener;
    }

    public void setOnInfoClickListener(OnInfoClickListener listener) {
        infoListener = listener;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_charge, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, final int position) {
        ChargeInfo info = data.get(position);
        ChargeAdapter.bind(holder.itemView, info, position == selectedIndex);
        // Only row 0 in mode 1 is the upgrade. With count 3 its title becomes 升级3个月, replacing
        // what ChargeAdapter.bind wrote.
        boolean upgrade = mode == 1 && position == 0;
        // The info button is set to GONE on the other rows because holders are reused.
        holder.info.setVisibility(upgrade ? View.VISIBLE : View.GONE);
        if (upgrade) {
            ((TextView) holder.itemView.findViewById(R.id.m_name_tv)).setText("升级" + count + "个月");
            holder.info.setOnClickListener(v -> infoListener.onInfoClick());
        }
        // position is captured at bind time and passed on unchanged.
        holder.itemView.setOnClickListener(v -> itemListener.onSelect(position));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView info;

        Holder(View itemView) {
            super(itemView);
            info = itemView.findViewById(R.id.m_info_tv);
        }
    }
}
