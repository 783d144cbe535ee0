/*
 * Shows the dubbing samples of one type, taken from the fragment's "type" argument, in a list.
 * Sample details come from RealAnchorManager's cache or, when absent, from a SampleDetailRequest
 * whose result is parsed, cached and saved to storage. Either way the filtered list is stored in
 * samples and message 1001 makes the handler push it into the adapter. Adapter callbacks either
 * toggle a preview through AliyunPlayerManager or open MakeActivity for the chosen sample. A row
 * click opens the anchor detail page instead.
 */
package com.my.peiyinapp.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.aliyun.player.bean.ErrorInfo;
import com.google.gson.Gson;
import com.my.peiyinapp.R;
import com.my.peiyinapp.bl.aliyunplayer.AliyunPlayerManager;
import com.my.peiyinapp.bl.aliyunplayer.PlayerEventHandler;
import com.my.peiyinapp.bl.bizinterface.SampleDetailRequest;
import com.my.peiyinapp.bl.bizinterface.model.AnchorDetails;
import com.my.peiyinapp.bl.bizinterface.model.RealInfo;
import com.my.peiyinapp.bl.bizinterface.model.RealSampleInfo;
import com.my.peiyinapp.bl.tts.RealAnchorManager;
import com.my.peiyinapp.common.DownloadCallbacks;
import com.my.peiyinapp.common.callback.FfmpegListener;
import com.my.peiyinapp.common.utils.StoragePaths;
import com.my.peiyinapp.common.utils.StorageTasks;
import com.my.peiyinapp.ui.adapter.RealSampleAdapter;
import com.my.peiyinapp.ui.real.MakeActivity;
import com.my.peiyinapp.ui.real.RealAnchorDetailActivity;
import com.my.utils.strings.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class SampleListFragment extends Fragment implements AdapterView.OnItemClickListener, AliyunPlayerManager.PlayerEventListener {

    /**
     * 样品类型
     */
    String sampleType;
    /**
     * 配音样品列表
     */
    ListView listView;
    RealSampleAdapter adapter;
    /**
     * Replaced wholesale on each load. Click handlers index into it by list position, so it must
     * match what the adapter was last given.
     */
    private List<RealSampleInfo> samples = new ArrayList<>();

    /**
     * Bound to the looper of the thread that builds the fragment. Data loaded elsewhere therefore
     * reaches the adapter through here.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                // Message 1001 is the only one handled. It copies the current samples into the
                // adapter and redraws the list.
                case 1001:
                    adapter.setSamples(samples);
                    adapter.notifyDataSetChanged();
                    break;
            }
            return false;
        }

    });

    /**
     * 加载样本详细信息
     */
    private void loadSampleDetails() {
        SampleDetailRequest request = new SampleDetailRequest(getActivity());
        request.requestDetails("1", new FfmpegListener() {
            @Override
            public void onSuccess(String response) {
                Gson gson = new Gson();
                // The raw JSON is parsed with Gson but saved with fastjson, so the stored text is
                // a re-serialisation rather than the original response.
                AnchorDetails details = gson.fromJson(response, AnchorDetails.class);
                RealAnchorManager.instance().setSampleDetails(details);
                StorageTasks.save(StoragePaths.getSampleDetailPath(), JSON.toJSONString(details), false);
                // The type filter is applied after caching, so the full details stay available to
                // other sample types.
                samples = RealAnchorManager.instance().getSamplesByType(sampleType);
                handler.sendEmptyMessage(1001);
            }

            @Override
            public void onFailed(String error) {
            }
        });
    }

    /**
     * The type goes through the argument bundle so setupViews can read it back from
     * getArguments().
     */
    public static SampleListFragment newInstance(String type) {

        Bundle args = new Bundle();
        SampleListFragment fragment = new SampleListFragment();
        args.putString("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    private void playSampleUrl(String url) {
        AliyunPlayerManager.getInstance().playUrl(url, this);
    }

    private void setupViews() {
        if (getArguments() != null) {
            sampleType = getArguments().getString("type");
        }
        
        AnchorDetails sampleDetails = RealAnchorManager.instance().getSample();
        // A cached object without a sample list counts as not loaded and triggers a network
        // request.
        if (sampleDetails == null || sampleDetails.getSamples() == null) {
            loadSampleDetails();
        } else {
            samples = RealAnchorManager.instance().getSamplesByType(sampleType);
            // Sent before the adapter below exists. The message is handled later on the looper, by
            // which time adapter has been assigned.
            handler.sendEmptyMessage(1001);
        }
        adapter = new RealSampleAdapter(getActivity());
        adapter.setOnSampleActionListener(new DownloadCallbacks.SampleActionListener() {
            @Override
            public void onSampleClick(int position) {
                // Stops any preview before leaving, because the player manager is shared beyond
                // this fragment.
                AliyunPlayerManager.getInstance().stop();

                Intent intent = new Intent(getActivity(), MakeActivity.class);

                // Copies only the fields MakeActivity needs into a RealInfo, which is passed as an
                // intent extra.
                RealSampleInfo sampleInfo = samples.get(position);
                RealInfo realInfo = new RealInfo();
                realInfo.anchorid = sampleInfo.id;
                realInfo.anchorname = sampleInfo.anchorname;
                realInfo.anchorprice = sampleInfo.price;
                realInfo.anchorPic = sampleInfo.icon;
                realInfo.sampleurl = sampleInfo.sampleurl;
                realInfo.samplename = sampleInfo.name;
                intent.putExtra("realInfo", realInfo);
                startActivity(intent);

                // Finishes the host activity, so going back from MakeActivity does not return to
                // this list.
                getActivity().finish();
            }

            @Override
            public void onPlayToggle(String url, boolean shouldPlay) {
                // A play request with an empty URL does nothing, while a stop request always stops
                // the player.
                if (shouldPlay) {
                    if (!StringUtil.isEmpty(url)) {
                        playSampleUrl(url);
                    }
                } else {
                    AliyunPlayerManager.getInstance().stop();
                }
            }
        });
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public boolean onCompletion() {
        // When a preview ends, the shared player is stopped instead of being left at its end
        // state.
        AliyunPlayerManager.getInstance().stop();
        return false;
    }

    @Override
    public void onPrepared() {
        PlayerEventHandler.handlePrepared(this);
    }

    @Override
    public void onProgress(long position) {
        PlayerEventHandler.handleProgress(this, position);
    }

    @Override
    public void onError(ErrorInfo error) {
        PlayerEventHandler.handleError(this, error);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // 进入真人简介的详细信息页
        Intent intent = new Intent(getActivity(), RealAnchorDetailActivity.class);
        // Only the sample's id is passed; the detail activity looks up the rest itself.
        intent.putExtra("id", samples.get(position).id);
        startActivity(intent);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops playback with the view, so a preview does not keep playing after the list is gone.
        AliyunPlayerManager.getInstance().stop();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // The fragment layout must contain a ListView with id m_real_lv, since setupViews uses
        // listView straight away.
        View view = layoutInflater.inflate(R.layout.fragment_real_sample, null);
        listView = view.findViewById(R.id.m_real_lv);
        setupViews();


        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Drops any pending 1001 message, so a late network result cannot update the adapter after
        // the fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
    }
}
