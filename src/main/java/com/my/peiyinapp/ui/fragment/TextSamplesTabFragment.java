/*
 * Shows a list of text samples of one type in a tab, where the type comes from the "text_type"
 * argument. When the view is created, it asks SamplesManager for samples of that type. The success
 * callback stores them and messages the handler, which then builds the list adapter on the
 * handler's thread. Tapping a sample caches its name, posts refresh events and opens HomeActivity.
 * The back view sets result code 1000 and finishes the activity.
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
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.hwangjr.rxbus.RxBus;
import com.my.peiyinapp.R;
import com.my.peiyinapp.bl.bizinterface.model.TextSamples;
import com.my.peiyinapp.bl.rxbus.RefreshEvent;
import com.my.peiyinapp.bl.tts.SamplesManager;
import com.my.peiyinapp.ui.adapter.VoiceSamplesAdapter;
import com.my.peiyinapp.ui.main.HomeActivity;
import common.utils.cache.DataCache;

public class TextSamplesTabFragment extends Fragment implements View.OnClickListener {
    ListView listView;
    View rootView;
    String textType;
    TextSamples textSamples;
    VoiceSamplesAdapter adapter;

    /**
     * Puts the type into the arguments bundle under the same "text_type" key that onCreate reads
     * back; onCreate calls getArguments() without a null check, so the fragment needs these
     * arguments.
     */
    public static TextSamplesTabFragment newInstance(String textType) {
        Bundle args = new Bundle();
        TextSamplesTabFragment fragment = new TextSamplesTabFragment();
        args.putString("text_type", textType);
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressLint("HandlerLeak")
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 0: text samples have been loaded, build the adapter
            if (msg.what == 0) {
                initAdapter();
            }
            // Any message refreshes the list once an adapter exists; a second what-0 message
            // builds a new adapter instead of reusing the old one.
            if (null != adapter) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    private void initAdapter() {
        // Needs textSamples set and listView inflated, which holds because only the success path
        // of loadTextSamples, started after inflation, reaches here.
        adapter = new VoiceSamplesAdapter(getActivity());
        adapter.setItems(textSamples.getItems());
        adapter.setOnSampleClickListener(new VoiceSamplesAdapter.OnSampleClickListener() {
            @Override
            public void onSampleClick(String name, String tabType, String platformId) {
                // Both indexes are reset to 0 through the shared "refresh" tag before the input
                // event is posted.
                RefreshEvent homeEvent = new RefreshEvent("home_index");
                homeEvent.index = 0;
                RxBus.get().post("refresh", homeEvent);
                RefreshEvent ttsEvent = new RefreshEvent("tts_index");
                ttsEvent.index = 0;
                RxBus.get().post("refresh", ttsEvent);

                Intent intent = new Intent(getActivity(), HomeActivity.class);
                // The name is cached before the txtInput event is posted, so a subscriber that
                // reads the "cache" key on that event sees the clicked sample.
                DataCache.put(getActivity(), "cache", name);
                RefreshEvent event = new RefreshEvent("txtInput");
                RxBus.get().post("refresh", event);
                startActivity(intent);
            }
        });
        listView.setAdapter(adapter);
    }
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back) {
            Intent resultintent = new Intent();
            getActivity().setResult(1000, resultintent);
            getActivity().finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    public void refresh() {
    }

    void loadTextSamples() {
        // A typed request is made only when getTextSamples() returns true; otherwise, and on
        // failure, the list gets no adapter.
        if(SamplesManager.instance().getTextSamples()) {
            SamplesManager.instance().getTextSamplesByType(new SamplesManager.TextSamplesListener() {
                @Override
                public void onSuccess(TextSamples result) {
                    textSamples = result;
                    handler.sendEmptyMessage(0);
                }

                @Override
                public void onFail() {
                }
            }, textType);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key as the argument, though onCreate reads only the arguments.
        outState.putString("text_type", textType);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        textType = getArguments().getString("text_type");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // With a null parent, the layout_* params of the root layout are not applied.
        rootView = inflater.inflate(R.layout.fragment_text_samples_tab, null);
        listView = rootView.findViewById(R.id.text_samples_list);
        loadTextSamples();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
