/*
 * Shows the record samples of one type as a list and previews them with two shared audio players:
 * one plays the sample's mp3 and the other plays a looping background track. onCreateView replaces
 * both players, then loadSamples fetches the items asynchronously and posts message 0 to the
 * handler, which builds the adapter. Row clicks from the adapter start, stop or switch playback
 * and toggle the row's icons and hint. The sample player's onPrepared starts the background track
 * and its completion stops it, while the background player's own completion posts message 1 to
 * restart it. Export requests become a TTSData record handed to ExportActivity.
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
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.hwangjr.rxbus.RxBus;
import com.my.peiyinapp.MyApplication;
import com.my.peiyinapp.R;
import com.my.peiyinapp.base.play.AudioPlayer;
import com.my.peiyinapp.bl.bizinterface.model.RecordSamples;
import com.my.peiyinapp.bl.db.TTSData;
import com.my.peiyinapp.bl.rxbus.PlayerService;
import com.my.peiyinapp.bl.rxbus.RefreshEvent;
import com.my.peiyinapp.bl.tts.SamplesManager;
import com.my.peiyinapp.common.ad.AdManager;
import com.my.peiyinapp.common.analytics.EventTracker;
import com.my.peiyinapp.common.utils.StoragePaths;
import com.my.peiyinapp.common.utils.StorageTasks;
import com.my.peiyinapp.dialog.DialogHelper;
import com.my.peiyinapp.ui.adapter.RecordSamplesAdapter;
import com.my.peiyinapp.ui.exportshare.ExportActivity;
import com.my.peiyinapp.util.helper.DateUtil;

import common.utils.cache.DataCache;

/**
 * Acts as the back-view click listener, the sample player's listener and the adapter's action
 * listener, so all three paths read and update the same lastItemView and lastPosition state.
 */
public class SamplesTabFragment extends Fragment implements View.OnClickListener, AudioPlayer.AudioListener, RecordSamplesAdapter.OnSampleActionListener {

    View rootView;
    /**
     * Static, so every instance shares one pair of players and one highlighted row. Each
     * onCreateView stops and replaces both players, so only the most recently created view
     * controls playback.
     */
    private static AudioPlayer samplePlayer;
    private static AudioPlayer ttsPlayer; //播示范音频的时候，播放一个背景音
    private static View lastItemView = null;
    /**
     * Position of the last clicked row in this instance; -1 means none yet, so the first click
     * always takes the different-row branch of onItemClick.
     */
    private int lastPosition = -1;
    String recordType;
    RecordSamples samples;
    RecordSamplesAdapter adapter;
    ListView listView;

    /**
     * Stores the type under "record_type", which onCreate reads back to choose which samples
     * loadSamples requests.
     */
    public static SamplesTabFragment newInstance(String type) {
        SamplesTabFragment fragment = new SamplesTabFragment();
        Bundle args = new Bundle();
        args.putString("record_type", type);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Needs samples to be set; it is only called from handler message 0, after loadSamples
     * succeeds.
     */
    private void setupAdapter(){
        adapter = new RecordSamplesAdapter(samples.getItems(), this, 0);
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        // Result code 1000 with an empty intent is returned to the hosting activity before it
        // finishes.
        if (view.getId() == R.id.back) {
            Intent i = new Intent();
            getActivity().setResult(1000, i);
            getActivity().finish();
        }
    }

    @Override
    public void onPrepared() {
        ttsPlayer.play(StoragePaths.getBasePath() + "samplebgm.mp3");
    }

    @Override
    public void onPause() {
        super.onPause();
        stopAllPlayback();  // 停止所有播放
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("record_type", recordType);
    }

    @SuppressLint("HandlerLeak")
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    setupAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case 1:
                    ttsPlayer.play(StoragePaths.getBasePath() + "samplebgm.mp3");
                    break;
                case 3:
                    synchronized (SamplesTabFragment.this) {
                        FrameLayout container = (FrameLayout) msg.obj;
                        if (container != null) {
                            container.removeAllViews();
                            container.setVisibility(View.GONE);
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public void onItemClick(View view, int position) {
        // Position lookups assume samples is loaded; rows only exist after setupAdapter has run.
        EventTracker.logEvent(MyApplication.getAppContext(), "RecordSamplesClick", "Sample name: " + samples.getItems().get(position).getTitle());
        // Before previewing, clears the stored loop index, broadcasts stop_play and stops
        // PlayerService so other playback in the app does not overlap the sample.
        DataCache.remove(MyApplication.getAppContext(), "loop_index");
        RxBus.get().post("refresh", new RefreshEvent("stop_play"));
        Intent intent = new Intent(getActivity(), PlayerService.class);
        getActivity().stopService(intent);

        boolean hasAdLoaded = AdManager.getInstance().isPrecheckingAd();

        // When AdManager reports no ad precheck, the ad view under the previously clicked row is
        // emptied.
        if (!hasAdLoaded && lastItemView!=null) {
            FrameLayout adContainer = lastItemView.findViewById(R.id.ad_content);
            adContainer.removeAllViews();
        }

        // Same row acts as a toggle. For example, clicking row 2 starts it. Clicking row 2 again
        // while it loads or plays stops both players, restores the idle icon, hides the hint and
        // queues message 3 to clear its ad. A third click replays it.
        if (lastPosition == position) { // click the same item twice
            if (samplePlayer.isLoading() || samplePlayer.isPlaying()) {
                samplePlayer.stop();
                ttsPlayer.stop();
                view.findViewById(R.id.sound_play).setVisibility(View.GONE);
                view.findViewById(R.id.sound_line).setVisibility(View.VISIBLE);
                view.findViewById(R.id.hint).setVisibility(View.GONE);
                if (!hasAdLoaded) {
                    FrameLayout container = view.findViewById(R.id.ad_content);
                    Message msg = handler.obtainMessage(3);
                    msg.obj = container;
                    msg.sendToTarget();
                }
            } else {
                RecordSamples.ItemsBean item = samples.getItems().get(position);
                samplePlayer.play(item.getMp3url());

                view.findViewById(R.id.sound_play).setVisibility(View.VISIBLE);
                view.findViewById(R.id.sound_line).setVisibility(View.GONE);
                view.findViewById(R.id.hint).setVisibility(View.VISIBLE);
            }
        } else {
            // Different row: any running playback is stopped and the previous row reset before the
            // new one starts, so only one row shows the playing state.
            if (samplePlayer.isLoading() || samplePlayer.isPlaying()) {
                samplePlayer.stop();
                ttsPlayer.stop();
                if (lastItemView != null) {
                    lastItemView.findViewById(R.id.sound_play).setVisibility(View.GONE);
                    lastItemView.findViewById(R.id.sound_line).setVisibility(View.VISIBLE);
                    lastItemView.findViewById(R.id.hint).setVisibility(View.GONE);
                    if (!hasAdLoaded && lastItemView!=null) {
                        FrameLayout container = lastItemView.findViewById(R.id.ad_content);
                        if (lastItemView!=null && adContainer!=null) {
                            container.removeView(adContainer);
                        }
                        container.setVisibility(View.GONE);
                    }
                }
            }

            RecordSamples.ItemsBean item = samples.getItems().get(position);
            samplePlayer.play(item.getMp3url());

            view.findViewById(R.id.sound_play).setVisibility(View.VISIBLE);
            view.findViewById(R.id.sound_line).setVisibility(View.GONE);
            view.findViewById(R.id.hint).setVisibility(View.VISIBLE);
        }

        // Saved after either branch so the next click compares against this row; lastItemView is
        // static and therefore shared across instances.
        lastPosition = position;
        lastItemView = view;
    }

    private View adContainer;

    @Override
    public void onPlayComplete() {
        if (lastItemView != null) {
            lastItemView.findViewById(R.id.sound_play).setVisibility(View.GONE);
            lastItemView.findViewById(R.id.sound_line).setVisibility(View.VISIBLE);
            ttsPlayer.stop();
        }
    }

    /**
     * The null checks cover the first onCreateView, when no players exist yet. The hint is made
     * INVISIBLE here, keeping its space, unlike the GONE used on click.
     */
    public void stopAllPlayback() {
        if (samplePlayer != null) {
            samplePlayer.stop();
        }
        if (ttsPlayer != null) {
            ttsPlayer.stop();
        }
        if (lastItemView != null) {
            lastItemView.findViewById(R.id.sound_play).setVisibility(View.GONE);
            lastItemView.findViewById(R.id.sound_line).setVisibility(View.VISIBLE);
            lastItemView.findViewById(R.id.hint).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onExport(RecordSamples.ItemsBean item) {
        // Without the MANAGE_EXTERNAL_STORAGE check passing, a dialog asks the user to enable
        // storage access in settings, with the app name filled in.
        if (DateUtil.hasPermission(getContext(), "android.permission.MANAGE_EXTERNAL_STORAGE")) {
            TTSData data = new TTSData();
            data.title = item.getTitle();
            // Sample records get type 5 and their numeric id plus 40000, so id "12" becomes ID
            // 40012. Integer.parseInt throws NumberFormatException if the id or fee is not
            // numeric.
            data.type = 5;
            data.ossMp3Url = item.getMp3url();
            data.ID = Integer.parseInt(item.getId())+40000;
            data.coins = Integer.parseInt(item.getFee());
            data.mp3worksName = item.getTitle() + ".mp3";
            // An mp3 already present at the works path is marked as purchased.
            if (StorageTasks.exists(data.getMp3worksPath())) {
                data.mp3Purchased = true;
            }
            ExportActivity.start(getActivity(), "tts", data);
        } else {
            DialogHelper.showDialog(getContext(), String.format("此功能需要将合成作品存储到存储卡，您已经禁用了存储卡权限，如需使用此功能，请在\"手机设置\"->\"应用\"->\"权限管理\"里面找到%s应用，打开存储卡使用权限！", getString(R.string.app_name)));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        recordType = getArguments().getString("record_type");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so layout params on the layout's root element are not
        // applied.
        rootView = inflater.inflate(R.layout.fragment_text_samples_tab, null);

        listView = rootView.findViewById(R.id.text_samples_list);
        // Stops the players of any earlier view before the static fields are overwritten, since
        // those players would otherwise keep running with no reference left to stop them.
        stopAllPlayback();
        samplePlayer = new AudioPlayer();
        ttsPlayer = new AudioPlayer();
        // The background track plays at 0.8 volume beneath the sample.
        ttsPlayer.setVolume(0.8F);
        ttsPlayer.setListener(new AudioPlayer.AudioListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onPrepared() {

            }

            @Override
            public void onPlayComplete() {
                // Each completion of the background track posts message 1, which plays it again,
                // looping until ttsPlayer is stopped.
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onStop() {

            }
        });

        samplePlayer.setListener(this);

        loadSamples();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    void loadSamples() {
        // Results go through the handler instead of touching the list directly, so setupAdapter
        // runs on the handler's thread. On failure nothing happens and the list stays empty.
        SamplesManager.instance().getRecordSamplesByType(new SamplesManager.RecordSamplesListener() {
            @Override
            public void onSuccess(RecordSamples data) {
                samples = data;
                handler.sendEmptyMessage(0);

            }

            @Override
            public void onFail() {

            }
        }, recordType);
    }
}
