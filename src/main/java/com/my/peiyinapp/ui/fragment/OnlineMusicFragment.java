/*
 * Shows background music categories as tabs over a ViewPager, one AnchorClassFragment page per
 * category. onCreateView binds the views and calls loadData, which runs
 * MusicDataSource.fetchMusicList inside an AsyncTask. The fetch callback stores the items and
 * posts message 0 or 1 to messageHandler. The handler builds the pages and wires the pager and tab
 * strip, or shows the failure tip. Page changes refresh the page being left and stop a playing
 * player, and the back button ends the host activity with result code 1000.
 */
package com.my.peiyinapp.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.my.peiyinapp.R;
import com.my.peiyinapp.bl.bizinterface.MusicDataSource;
import com.my.peiyinapp.bl.bizinterface.model.BgMusics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OnlineMusicFragment extends Fragment implements View.OnClickListener, ViewPager.OnPageChangeListener {
    /**
     * Written by the fetch callback and read by the handler and by getPageTitle, so its order must
     * match fragments.
     */
    List<BgMusics.ItemsBean> musicItems;
    /**
     * Static, so shared by every instance and kept beyond this fragment's life; it is created
     * lazily by putTitleView.
     */
    public static Map<String, TextView> titleViews;

    private TextView failTip;
    private ViewPager viewPager;

    SlidingTabLayout tabLayout;
    MediaPlayer player;
    int type;

    /**
     * Index of the page shown before the latest selection; it starts at 0 to match
     * setCurrentItem(0).
     */
    private int currentPage = 0;
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private MusicPagerAdapter pagerAdapter;
    LinearLayout loadingLayout;
    MusicDataSource dataSource;

    @SuppressLint("HandlerLeak")
    final Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    loadingLayout.setVisibility(View.GONE);
                    failTip.setVisibility(View.GONE);

                    // A view made again loads again, so its pages replace the earlier ones.
                    fragments.clear();
                    for (BgMusics.ItemsBean item : musicItems) {
                        AnchorClassFragment fragment = AnchorClassFragment.newInstance(item, type);
                        fragments.add(fragment);
                    }
                    // A fresh adapter on the child fragment manager each load, so the pages nest
                    // under this fragment.
                    pagerAdapter = new MusicPagerAdapter(getChildFragmentManager());
                    viewPager.setAdapter(pagerAdapter);
                    tabLayout.setViewPager(viewPager);
                    viewPager.setCurrentItem(0);
                    break;
                // On failure the pager keeps whatever adapter it already had; only the loading
                // view and tip change.
                case 1:
                    loadingLayout.setVisibility(View.GONE);
                    failTip.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    public static OnlineMusicFragment newInstance(int type) {
        OnlineMusicFragment fragment = new OnlineMusicFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup group, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_online_music, null);

        failTip = (TextView) view.findViewById(R.id.fail_tip);
        viewPager = (ViewPager) view.findViewById(R.id.vp);
        viewPager.addOnPageChangeListener(this);
        view.findViewById(R.id.back).setOnClickListener(this);
        tabLayout = (SlidingTabLayout) view.findViewById(R.id.tl_1);
        loadingLayout = (LinearLayout) view.findViewById(R.id.loading_layout);

        loadData();
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                Intent intent = new Intent();
                // The caller receives result code 1000 with an empty intent.
                getActivity().setResult(1000, intent);
                getActivity().finish();
                break;
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int position) {
        ((AnchorClassFragment) fragments.get(currentPage)).refreshAdapter();
        currentPage = position;
        // A paused player is not stopped here, since isPlaying returns false for it.
        if (player != null && player.isPlaying()) {
            player.stop();
            player.release();
            player = null;
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    /**
     * 加载数据
     */
    void loadData() {
        if (getArguments() != null) {
            // Read before the task starts so the handler can pass it to each page it creates.
            type = getArguments().getInt("type", 0);
        }

        // Stays visible until the handler hides it on either message.
        loadingLayout.setVisibility(View.VISIBLE);

        AsyncTask<Void, Void, String> loadTask = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                // Created once and kept in the field, so later loads reuse the same source.
                if (dataSource==null)
                    dataSource = new MusicDataSource();
                dataSource.fetchMusicList(false, new MusicDataSource.MusicDataCallback() {
                    @Override
                    public void onSuccess(List<BgMusics.ItemsBean> items) {
                        // The list travels through the field and only the code travels through the
                        // message, so the field has to be set before sending, as done here.
                        musicItems = items;
                        messageHandler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onError() {
                        messageHandler.sendEmptyMessage(1);
                    }
                },getContext());
                dataSource.loadCache(getContext());
                // The task returns nothing; results reach the views only through messageHandler.
                return null;
            }
        };
        loadTask.execute();
    }

    public static void putTitleView(String key, TextView value) {
        if (titleViews == null) {
            titleViews = new HashMap<>();
        }
        titleViews.put(key, value);
    }

    public static TextView getTitleView(String key) {
        // Precondition: putTitleView has run at least once, since the map exists only after that.
        return titleViews.get(key);
    }

    private class MusicPagerAdapter extends FragmentPagerAdapter {
        public MusicPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Indexes musicItems by the same position as fragments, which holds because the
            // handler builds fragments by iterating musicItems in order.
            return musicItems.get(position).getTypename();
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases a player still held when the fragment is destroyed, since onPageSelected only
        // frees one that is playing.
        if (player!=null){
            player.release();
            player = null;
        }
    }
}
