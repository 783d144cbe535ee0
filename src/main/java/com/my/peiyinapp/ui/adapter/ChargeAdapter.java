package com.my.peiyinapp.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.my.peiyinapp.R;
import com.my.peiyinapp.bl.bizinterface.model.ChargeInfo;

import java.util.ArrayList;
import java.util.List;

/** The VIP plans: months (终身 from 360) and price; the selected one is framed. */
public class ChargeAdapter extends BaseAdapter {
    public int selectedPosition = 0;
    private final Context context;
    private List<ChargeInfo> data = new ArrayList<>();

    public ChargeAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<ChargeInfo> data) {
        this.data = data == null ? new ArrayList<>() : data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_charge, parent, false);
        }
        ChargeAdapter.bind(convertView, data.get(position), position == selectedPosition);
        return convertView;
    }

    static void bind(View view, ChargeInfo info, boolean selected) {
        int months = Integer.parseInt(info.getQuantity());
        ((TextView) view.findViewById(R.id.m_name_tv)).setText(months >= 360 ? "终身" : months + "个月");
        ((TextView) view.findViewById(R.id.m_money_tv)).setText("￥" + info.getPromotionPrice());
        view.setBackgroundResource(selected ? R.drawable.charge_selected : R.drawable.charge_normal);
    }
}
