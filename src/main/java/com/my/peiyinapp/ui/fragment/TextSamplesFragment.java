/*
 * Shows downloadable voice samples as one pager page per category, with a sliding tab strip and a
 * pop-up grid for jumping between categories. On view creation it asks SamplesManager for the
 * category list. A Handler turns the success or failure callback into view changes, rebuilding the
 * page fragments, titles and adapter on success. currentPosition tracks the visible page so that
 * its playback can be stopped whenever the page changes or a new page is created. The back button
 * closes the host activity with a result code, and onDestroy releases the fragment's MediaPlayer
 * field.
 */
package com.my.peiyinapp.ui.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.my.peiyinapp.R;
import com.my.peiyinapp.bl.bizinterface.model.RecordSamplesType;
import com.my.peiyinapp.bl.tts.SamplesManager;
import com.my.peiyinapp.common.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class TextSamplesFragment extends Fragment implements View.OnClickListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, ViewPager.OnPageChangeListener {
    View rootView;
    MediaPlayer mediaPlayer;
    private ViewPager viewPager;
    private SamplesPagerAdapter pagerAdapter;
    private GridView gridView;

    private TextView failTipView;
    /**
     * One page fragment per sample category, in the same order as titles and items; the pager
     * adapter and the playback-stop calls look pages up by position in this list.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    RecordSamplesType samplesType;
    List<RecordSamplesType.ItemsBean> items;
    /**
     * Index of the page whose playback is stopped on the next page change; it starts at 0 and is
     * updated only in onPageSelected.
     */
    private int currentPosition = 0;

    SlidingTabLayout tabLayout;
    SampleGridAdapter gridAdapter;
    List<String> titles;
    private ImageView arrowView;

    @SuppressLint("HandlerLeak")
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1://加载出错
                    rootView.findViewById(R.id.loading_layout).setVisibility(View.GONE);
                    failTipView.setVisibility(View.VISIBLE);
                    break;
                case 0:
                    rootView.findViewById(R.id.loading_layout).setVisibility(View.GONE);
                    failTipView.setVisibility(View.GONE);
                    // Rebuilding from scratch keeps pages, titles and items aligned even when a
                    // reload delivers a different set of categories.
                    fragments.clear();
                    titles = new ArrayList<>();
                    for (RecordSamplesType.ItemsBean itemsBean : samplesType.getItems()) {
                        fragments.add(SamplesTabFragment.newInstance(itemsBean.getTypeId()));
                        titles.add(itemsBean.getName());
                    }

                    pagerAdapter = new SamplesPagerAdapter(getChildFragmentManager());
                    viewPager.setAdapter(pagerAdapter);
                    tabLayout.setViewPager(viewPager);
                    // Keeps every other page alive beside the current one, so with 5 categories
                    // the limit is 4 and no page is destroyed while swiping.
                    viewPager.setOffscreenPageLimit(titles.size() - 1);
                    viewPager.setCurrentItem(0);
                    viewPager.setCurrentItem(0, true);
                    break;
                case 2:
                    loadSamples();
                    break;
            }
        }
    };

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back) {
            Intent intent = new Intent();
            // Hands result code 1000 with an empty intent back to the host activity before closing
            // it.
            getActivity().setResult(1000, intent);
            getActivity().finish();
        }
    }


    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
    }


    /**
     * Releases this fragment's own player field rather than the player passed in; returning false
     * reports the error as unhandled, so MediaPlayer then calls the completion callback.
     */
    @Override
    public boolean onError(MediaPlayer player, int i, int i1) {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        ((SamplesTabFragment) fragments.get(currentPosition)).stopAllPlayback();
        currentPosition = i;
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }


    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        mediaPlayer.start();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // After any state restore the pager is put back on the first category.
        scrollToFirstPage();
    }

    /**
     * Shows the loading overlay and requests the category list; the callbacks only record data or
     * post a message, leaving all view work to handler.
     */
    void loadSamples() {
        rootView.findViewById(R.id.loading_layout).setVisibility(View.VISIBLE);
        SamplesManager.instance().getRecordSamplesType(new SamplesManager.RecordSamplesTypeListener() {
            @Override
            public void onSuccess(RecordSamplesType result) {
                samplesType = result;
                items = samplesType.getItems();
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onFail() {
                handler.sendEmptyMessage(1);
            }

        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The container only supplies layout params; attachToRoot is false because the fragment
        // manager adds the returned view itself.
        rootView = inflater.inflate(R.layout.fragment_text_samples, (ViewGroup) getActivity().findViewById(R.id.viewpager), false);

        arrowView = rootView.findViewById(R.id.arrow);
        failTipView = rootView.findViewById(R.id.fail_tip);
        viewPager = rootView.findViewById(R.id.vp);
        viewPager.addOnPageChangeListener(this);
        // Opens a full-width category picker dialog and flips the arrow up while it is showing.
        rootView.findViewById(R.id.more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog = new AlertDialog.Builder(getContext(), R.style.AlertDialogStyle).
                        setTitle("").setMessage("")
                        .create();
                LayoutInflater mInflater = LayoutInflater.from(getContext());
                View linearLayout = mInflater.inflate(R.layout.dialog_title, null);
                dialog.setView(linearLayout);
                dialog.show();
                arrowView.setImageResource(R.drawable.arrow_up);
                // The multiplier 1.0 leaves the width at the full screen width, e.g. 1080 stays
                // 1080.
                int screenWidth = (int) (ScreenUtils.getScreenWidth(getContext()) * 1.0);
                dialog.getWindow().setLayout(screenWidth, ViewGroup.LayoutParams.MATCH_PARENT);//宽度按照屏幕大小的1.0来显示
                dialog.getWindow().setContentView(R.layout.dialog_title);//设置弹出框加载的布局
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                // Tapping the dialog's outer layout closes it and turns the arrow back down.
                dialog.findViewById(R.id.main_layout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                            arrowView.setImageResource(R.drawable.arrow_down);
                        }
                    }
                });
                gridView = dialog.findViewById(R.id.gview);
                gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
                // Before the first successful load titles is null, so the grid gets no adapter and
                // the picker shows no cells.
                if (titles != null) {
                    gridAdapter = new SampleGridAdapter(getContext(), titles);
                    // Highlights the category that is currently shown.
                    gridAdapter.setSelectedPosition(currentPosition);
                    gridView.setAdapter(gridAdapter);
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                            // Choosing a cell moves the pager, which fires onPageSelected and so
                            // stops playback on the page being left.
                            viewPager.setCurrentItem(position);
                            gridAdapter.setSelectedPosition(position);
                            dialog.dismiss();
                            arrowView.setImageResource(R.drawable.arrow_down);
                        }
                    });
                }
            }
        });


        tabLayout = rootView.findViewById(R.id.tl_1);
        loadSamples();
        return rootView;
    }

    /**
     * Does nothing before any pages exist; otherwise stops playback on the page at
     * currentPosition.
     */
    public void refreshCurrentPage() {
        if (fragments.size() > 0) {
            SamplesTabFragment currentFragment = (SamplesTabFragment) fragments.get(currentPosition);
            currentFragment.stopAllPlayback();
        }
    }

    public void scrollToFirstPage() {
        if (viewPager != null) {
            viewPager.setCurrentItem(0);
        }
    }

    private AlertDialog dialog;


    /**
     * Frees the player field if one is still held, so it does not outlive the fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Serves the fragments list as pager pages. FragmentPagerAdapter calls getItem only when a
     * page fragment is not yet in the child fragment manager, so the listed instances are used
     * when each page is first created.
     */
    private class SamplesPagerAdapter extends FragmentPagerAdapter {

        public SamplesPagerAdapter(FragmentManager fm) {
            super(fm);

        }

        @Override
        public int getCount() {
            // The page count follows fragments, which handler rebuilds on each successful load.
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int pos) {
            // Positions past the end of items get an empty title, e.g. if fragments and items ever
            // differ in size.
            if (pos < items.size()) {
                return items.get(pos).getName();
            }
            return "";
        }

        @Override
        public Fragment getItem(int position) {
            // Each page creation first stops playback on the current page.
            refreshCurrentPage();
            return fragments.get(position);
        }

    }
}
