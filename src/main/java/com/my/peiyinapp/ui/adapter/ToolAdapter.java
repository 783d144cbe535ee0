package com.my.peiyinapp.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.peiyinapp.R;

/**
 * The tools page's grid items: an icon over a title. Type 1 is the audio grid, type 2 the video
 * grid, whose titles show in the video colour.
 */
public class ToolAdapter extends BaseAdapter {
    private final Context context;
    private int type;
    private String[] titles = {};
    private int[] icons = {};

    public ToolAdapter(Context context) {
        this.context = context;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTitles(String[] titles) {
        this.titles = titles;
        notifyDataSetChanged();
    }

    public void setIcons(int[] icons) {
        this.icons = icons;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Object getItem(int position) {
        return titles[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_tool, parent, false);
        }
        TextView title = convertView.findViewById(R.id.m_title_tv);
        title.setText(titles[position]);
        title.setTextColor(context.getColor(type == 1 ? R.color.tool_audio : R.color.tool_video));
        ((ImageView) convertView.findViewById(R.id.m_icon_iv)).setImageResource(icons[position]);
        return convertView;
    }
}
