/*
 * Shows one group of background music items in a list, fetches a tapped item through
 * DownloadManage and records the chosen music in AppConfig, posting a "refresh" RxBus event so
 * other screens update. A tap either queues a new DownloadTask, restarts an unfinished one, or
 * calls selectItem for a finished task or the free entry. selectItem stores the choice, shows a
 * loading dialog, prepares an mp3 file (raw resource, existing file or FFmpeg conversion) and then
 * posts message 1000 to the handler after one second. The fragment registers as a DownloadManage
 * listener in onCreateView and unregisters in onDestroy.
 */
package com.my.peiyinapp.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.hwangjr.rxbus.RxBus;
import com.my.peiyinapp.R;
import com.my.peiyinapp.base.download.DownloadManage;
import com.my.peiyinapp.base.download.DownloadTask;
import com.my.peiyinapp.bl.bizinterface.model.BgMusics;
import com.my.peiyinapp.bl.ffmpeg.FfmpgeCMD;
import com.my.peiyinapp.bl.rxbus.RefreshEvent;
import com.my.peiyinapp.common.listener.DownloadFinishListener;
import com.my.peiyinapp.common.callback.FfmpegListener;
import com.my.peiyinapp.common.config.AppConfig;
import com.my.peiyinapp.common.utils.StoragePaths;
import com.my.peiyinapp.common.utils.StorageTasks;
import com.my.peiyinapp.dialog.DownloadDialog;
import com.my.peiyinapp.dialog.LoadingDialog2;
import com.my.peiyinapp.ui.adapter.MusicAdapter;
import com.my.peiyinapp.util.helper.DateUtil;
import com.my.utils.strings.StringUtil;

import java.io.File;

/**
 * One instance acts as the view click, list item click, download and adapter listener, so every
 * callback reads and writes the same fields.
 */
public class AnchorClassFragment extends Fragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, DownloadManage.DownloadListener, MusicAdapter.MusicAdapterListener {
    TextView noMusicText;
    ListView listView;
    MusicAdapter adapter;

    /**
     * The group's item list is changed in place: prepareItems may insert the free entry at index
     * 0, and onItemClick positions index into that same list.
     */
    BgMusics.ItemsBean musicGroup;

    View rootView;

    DownloadDialog downloadDialog;

    LoadingDialog2 loadingDialog;

    /**
     * Static, so it is shared by every instance. Only selectItem with apply false sets it;
     * onProgress matches it by id and onDownloadComplete by url.
     */
    private static BgMusics.ItemsBean.ItemBean pendingItem;

    /**
     * Set by newInstance; 0 sends a finished selection through the download dialog, any other
     * value stores it at once.
     */
    int type;

    // 1000: the music file is ready to use, 2000: decoding failed
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        // The handler is created with the fragment on the constructing thread's looper, so FFmpeg
        // callbacks reach the views and dialogs only through these messages.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1000: {
                    // A message is delayed one second and can arrive after the fragment has left
                    // its activity; the check skips the AppConfig and dialog calls that need a
                    // context.
                    if (getActivity() == null) {
                        return;
                    }
                    if (loadingDialog != null) {
                        loadingDialog.hideLoading();
                    }
                    DownloadTask downloadTask = (DownloadTask) msg.obj;
                    // Type 0 shows the download dialog and marks the selection only when it
                    // finishes with the file. Other types store the name and "name;localPath"
                    // right away.
                    if (type == 0) {
                        adapter.refresh();
                        // Only the latest dialog is kept in the field, and that is the one
                        // onDestroy dismisses.
                        downloadDialog = new DownloadDialog(getActivity());
                        downloadDialog.setTask(downloadTask);
                        downloadDialog.setOnFinishListener(new DownloadFinishListener() {
                            @Override
                            public void onFinish(boolean isSuccess) {
                                // A failed download leaves no file to use.
                                AppConfig.getInstance(getActivity()).setMusicSelected(isSuccess);
                                if (isSuccess) {
                                    RxBus.get().post("refresh", new RefreshEvent("music"));
                                }
                            }
                        });
                        downloadDialog.show();
                    } else {
                        AppConfig.getInstance(getActivity()).setMusicName(downloadTask.name);
                        // localPath is what selectItem set: the download directory plus the item
                        // name for downloaded music, or the fixed diamond.mp3 path for raw music.
                        AppConfig.getInstance(getActivity()).setMusicInfo(downloadTask.name + ";" + downloadTask.localPath);
                        AppConfig.getInstance(getActivity()).setMusicSelected(true);
                        RxBus.get().post("refresh", new RefreshEvent("music"));
                    }
                }
                break;
                // Only hides the loading dialog; the URL, name and selected flag written by
                // selectItem stay as they were.
                case 2000: {
                    if (loadingDialog != null) {
                        loadingDialog.hideLoading();
                    }
                }
                break;
            }
        }
    };

    /**
     * Fields are assigned directly, and prepareItems needs musicGroup set before onCreateView
     * runs.
     */
    public static AnchorClassFragment newInstance(BgMusics.ItemsBean musicGroup, int type) {
        AnchorClassFragment fragment = new AnchorClassFragment();
        fragment.musicGroup = musicGroup;
        fragment.type = type;
        return fragment;
    }

    private void setupAdapter(BgMusics.ItemsBean group) {
        musicGroup = group;
        adapter = new MusicAdapter(group, getContext(), this, 0);
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back: {
                // The back button ends the activity with result 1000 and an empty intent.
                Intent data = new Intent();
                getActivity().setResult(1000, data);
                getActivity().finish();

            }
            break;
            case R.id.m_no_music_tv: {
                // Clears only the name and the selected flag; the stored URL and music info are
                // left in place.
                AppConfig.getInstance(getActivity()).setMusicName("");
                AppConfig.getInstance(getActivity()).setMusicSelected(false);
                RxBus.get().post("refresh", new RefreshEvent("music"));
            }
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The redraw runs before the fast-click check, so even ignored rapid taps refresh the
        // list.
        adapter.notifyDataSetChanged();
        BgMusics.ItemsBean.ItemBean itemBean = musicGroup.getItem().get(position);
        if (DateUtil.isFastClick(1000)) {
            return;
        }
        // A null task means this item has never been queued.
        DownloadTask downloadTask = DownloadManage.getInstance(getContext()).getTask(itemBean);
        if (downloadTask == null) {
            // The free entry has an empty URL and no task, so it is selected without any download.
            if (itemBean.getName().equals("免费音乐")) {
                selectItem(itemBean, true);
                return;
            }
            DownloadTask task = new DownloadTask();
            task.id = itemBean.getId();
            // The score string goes through Integer.parseInt, so a non-numeric score throws
            // NumberFormatException here.
            task.score = Integer.parseInt(itemBean.getScore());
            // No extension is added, e.g. name "song" gives <downloadDir>song; selectItem rebuilds
            // the same path and converts it to song.mp3.
            task.localPath = StoragePaths.getDownloadDir() + itemBean.getName();
            task.url = itemBean.getUrl();
            task.name = itemBean.getName();
            task.size = itemBean.getSize();
            // Only queues the download; the item is selected on a later tap once its task status
            // is Finished.
            DownloadManage.getInstance(getContext()).addTask(task);
            return;
        }
        // A finished task is selected; any other status restarts the existing task instead of
        // creating a second one.
        switch (downloadTask.status) {
            case Finished: {
                selectItem(itemBean, true);
            }
            break;
            default: {
                DownloadManage.getInstance(getContext()).startTask(downloadTask);
            }
        }
    }

    @Override
    public void onProgress(final DownloadTask downloadTask, float progress) {
        // Download callbacks may arrive off the main thread, so the adapter is updated on the UI
        // thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only progress for the pending item's task is drawn.
                if (pendingItem != null && downloadTask.id.equals(pendingItem.getId())) {
                    adapter.updateProgress(downloadTask);
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent the root's layout parameters from XML are not applied.
        rootView = inflater.inflate(R.layout.fragment_anchor_class, null);
        listView = rootView.findViewById(R.id.anchors_list);
        noMusicText = rootView.findViewById(R.id.m_no_music_tv);
        noMusicText.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        // Paired with removeListener in onDestroy.
        DownloadManage.getInstance(getContext()).addListener(this);
        // Must come after listView is found, since setupAdapter attaches the adapter to it.
        prepareItems();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (downloadDialog != null) {
            downloadDialog.dismiss();
        }
        // Drops delayed 1000 and 2000 messages so none run after the fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
        DownloadManage.getInstance(getContext()).removeListener(this);
    }

    void prepareItems() {
        // Only groups with typeid "1" get the built-in free entry, an empty group too. Checking the
        // first name keeps the insert from repeating when onCreateView runs again on the same group.
        if (musicGroup != null && "1".equals(musicGroup.getTypeid()) && (this.musicGroup.getItem().isEmpty()
                || !this.musicGroup.getItem().get(0).getName().equals("免费音乐"))) {
            // Score "0" lets the Integer.parseInt calls succeed, and the empty URL marks it as
            // having nothing to download.
            BgMusics.ItemsBean.ItemBean freeMusic = new BgMusics.ItemsBean.ItemBean();
            freeMusic.setId("0");
            freeMusic.setName("免费音乐");
            freeMusic.setScore("0");
            freeMusic.setSize("3.9");
            freeMusic.setUrl("");
            this.musicGroup.getItem().add(0, freeMusic);
        }
        setupAdapter(this.musicGroup);
    }

    @Override
    public void onDownloadComplete(DownloadTask task) {
        // Matches by URL, while onProgress matches by id.
        if (pendingItem != null && task.url.equals(pendingItem.getUrl())) {
            AppConfig.getInstance(getContext()).setMusicName(pendingItem.getName());
            Intent data = new Intent();
            // Only the name is stored before the activity ends with result 1001.
            getActivity().setResult(1001, data);
            getActivity().finish();
        }
    }

    @Override
    public void getDownloadDir() {
    }

    @Override
    public void onDownloadError(DownloadTask task, int code, String message, String detail) {
    }

    @Override
    public void onDownloadFinish(DownloadTask task) {
    }

    @Override
    public void onDownloadStart(DownloadTask task) {
    }

    public void refreshAdapter() {
        // Does nothing until onCreateView has built the adapter.
        if (adapter != null) {
            adapter.refresh();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.refresh();
        }
    }

    /**
     * With apply true it stores the URL, name and selected flag and prepares the mp3 file; with
     * apply false it only remembers the item as pending.
     */
    public void selectItem(final BgMusics.ItemsBean.ItemBean itemBean, boolean apply) {
        if (apply) {
            AppConfig.getInstance(getContext()).setMusicUrl(itemBean.getUrl());
            AppConfig.getInstance(getContext()).setMusicName(itemBean.getName());
            AppConfig.getInstance(getContext()).setMusicSelected(true);
            // One loading dialog is created and reused for later selections.
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog2(getActivity(), "解码中...");
            }
            loadingDialog.showLoading();
            // Raw music needs no conversion: a task marked TaskFrom.Raw with a fixed local path
            // and rawId 1000 goes straight to the handler.
            if (StringUtil.isRawUrl(itemBean.getUrl())) {
                // Music bundled with the app is taken from the raw resources
                DownloadTask task = new DownloadTask();
                task.id = itemBean.getId();
                task.score = Integer.parseInt(itemBean.getScore());
                task.localPath = StoragePaths.getDownloadDir() + "diamond.mp3";
                task.url = itemBean.getUrl();
                task.name = itemBean.getName();
                task.size = itemBean.getSize();
                task.taskFrom = DownloadTask.TaskFrom.Raw;
                task.rawId = 1000;
                Message message = new Message();
                message.what = 1000;
                message.obj = task;
                // All three branches post message 1000 with the same one-second delay before the
                // handler finishes the selection.
                handler.sendMessageDelayed(message, 1000L);
            } else {
                DownloadTask downloadTask = DownloadManage.getInstance(getActivity()).getTask(itemBean);
                // The temp directory is created before any conversion starts.
                StorageTasks.createDir(StoragePaths.getTempDir());
                downloadTask.localPath = StoragePaths.getDownloadDir() + downloadTask.name;
                // The converted copy sits beside the source with ".mp3" added, e.g.
                // <downloadDir>song becomes <downloadDir>song.mp3.
                File musicfile = new File(downloadTask.localPath+".mp3");

                // Conversion runs only when the mp3 is missing; an existing file is reused as it
                // is.
                if (!musicfile.exists()) {
                    FfmpgeCMD.convertAudio(downloadTask.localPath,
                            downloadTask.localPath+ ".mp3",
                            new FfmpegListener() {
                                @Override
                                public void onFailed(String msg) {
                                    // A failed conversion only hides the loading dialog through
                                    // message 2000.
                                    handler.sendEmptyMessage(2000);
                                }

                                @Override
                                public void onSuccess(String msg) {
                                    Message message = new Message();
                                    message.what = 1000;
                                    message.obj = downloadTask;
                                    handler.sendMessageDelayed(message, 1000L);
                                }
                            });
                }else{
                    Message message = new Message();
                    message.what = 1000;
                    message.obj = downloadTask;
                    handler.sendMessageDelayed(message, 1000L);
                }

            }
        } else {
            pendingItem = itemBean;
        }
    }
}
