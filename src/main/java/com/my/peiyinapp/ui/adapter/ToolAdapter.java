package com.my.peiyinapp.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.peiyinapp.R;

import java.util.Arrays;

/**
 * The tools page's grid items: an icon over a title. Type 1 is the audio grid, type 2 the video
 * grid, whose titles show in the video colour.
 */
public class ToolAdapter extends ListAdapter<String> {
    private int type;
    private int[] icons = {};

    public ToolAdapter(Context context) {
        super(context, R.layout.item_tool);
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTitles(String[] titles) {
        setData(Arrays.asList(titles));
        notifyDataSetChanged();
    }

    public void setIcons(int[] icons) {
        this.icons = icons;
        notifyDataSetChanged();
    }

    @Override
    protected void bind(View row, String title, int position) {
        TextView titleView = row.findViewById(R.id.m_title_tv);
        titleView.setText(title);
        titleView.setTextColor(context.getColor(type == 1 ? R.color.tool_audio : R.color.tool_video));
        ((ImageView) row.findViewById(R.id.m_icon_iv)).setImageResource(icons[position]);
    }
}
