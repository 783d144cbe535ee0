/*
 * Shows a music category in item_record rows and keeps them in step with the shared
 * DownloadManage. The constructor registers the adapter as a download listener, each progress or
 * finish event redraws every row, and bind reads each item's task state from the manager again.
 * The 使用 button tells the listener the item and whether it is already downloaded.
 */
package com.my.peiyinapp.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.my.peiyinapp.R;
import com.my.peiyinapp.base.download.DownloadManage;
import com.my.peiyinapp.base.download.DownloadTask;
import com.my.peiyinapp.bl.bizinterface.model.BgMusics;

/**
 * A category's music: name, size and download state (the progress while downloading), and 使用,
 * which selects a downloaded piece or marks another to be used once downloaded.
 */
public class MusicAdapter extends ListAdapter<BgMusics.ItemsBean.ItemBean> implements DownloadManage.DownloadListener {
    public interface MusicAdapterListener {
        void selectItem(BgMusics.ItemsBean.ItemBean item, boolean apply);
    }

    private final MusicAdapterListener listener;

    public MusicAdapter(BgMusics.ItemsBean group, Context context, MusicAdapterListener listener, int mode) {
        super(context, R.layout.item_record);
        this.listener = listener;
        setData(group.getItem());
        // Registration happens on creation, so events arrive as soon as the adapter exists.
        DownloadManage.getInstance(context).addListener(this);
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    public void updateProgress(DownloadTask task) {
        // Every row is rebound, not only the row of the reported task.
        notifyDataSetChanged();
    }

    @Override
    public void onProgress(DownloadTask task, float progress) {
        updateProgress(task);
    }

    @Override
    public void onDownloadFinish(DownloadTask task) {
        refresh();
    }

    @Override
    protected void bind(View row, final BgMusics.ItemsBean.ItemBean item, int position) {
        final DownloadTask task = DownloadManage.getInstance(context).getTask(item);
        // With no task only the size shows. Otherwise the text shows Finished, Error, or a
        // percentage for any other status: progress 0.3 shows "下载中 30%".
        String state = task == null ? "" : task.status == DownloadTask.Status.Finished ? "  已下载"
                : task.status == DownloadTask.Status.Error ? "  下载失败" : "  下载中 " + Math.round(task.progress * 100) + "%";
        ((TextView) row.findViewById(R.id.m_title_tv)).setText(item.getName());
        ((TextView) row.findViewById(R.id.m_time_tv)).setText(item.getSize() + "M" + state);
        // item_record's play, loop and more buttons are hidden; only the export text stays,
        // relabelled 使用.
        for (int id : new int[]{R.id.m_play_iv, R.id.m_loop_iv, R.id.m_more_iv}) {
            row.findViewById(id).setVisibility(View.GONE);
        }
        TextView use = row.findViewById(R.id.m_export_tv);
        use.setText("使用");
        // apply is true only for a task that was Finished at the last bind.
        use.setOnClickListener(v -> listener.selectItem(item, task != null && task.status == DownloadTask.Status.Finished));
    }
}
