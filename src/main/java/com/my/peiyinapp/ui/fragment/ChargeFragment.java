/*
 * Builds a membership purchase screen: a horizontal gallery of cards sits above a two-page pager,
 * one page per tier, and each one follows the other. Creating the view binds the widgets,
 * registers on the event bus and reads the tier lists and a start index from the arguments. It
 * then builds the gallery and the pager and fills in the card texts, in that order. The card texts
 * come from stored flags and expiry strings, or else from a price config string. They are worked
 * out again whenever a "refresh" event with action "vip" arrives, and page changes are posted on
 * that same tag.
 */
package com.my.peiyinapp.ui.fragment;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.my.peiyinapp.R;
import com.my.peiyinapp.bl.bizinterface.model.ChargeInfo;
import com.my.peiyinapp.bl.rxbus.RefreshEvent;
import com.my.peiyinapp.common.config.ConfigManager;
import com.my.peiyinapp.common.config.AppConfig;
import com.my.peiyinapp.util.helper.DateUtil;
import com.my.peiyinapp.ui.adapter.ChargePagerAdapter;
import com.my.peiyinapp.ui.adapter.VipAdapter;
import com.my.utils.strings.StringUtil;
import com.my.widget.NavigationTabStrip;

import github.hellocsl.layoutmanager.gallery.GalleryLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class ChargeFragment extends Fragment {

    @BindView(R.id.tab_id)
    NavigationTabStrip tab;
    @BindView(R.id.vip_rv)
    RecyclerView mVipRv;
    @BindView(R.id.viewpager)
    ViewPager mViewPager;

    List<Fragment> fragments = new ArrayList<>();
    String[] titles = new String[]{"普通会员", "超级会员"};
    /**
     * Both lists start empty and are replaced in initData when arguments exist.
     */
    private List<ChargeInfo> vips = new ArrayList<>();
    private List<ChargeInfo> svips = new ArrayList<>();


    /**
     * The start page from the "index" argument, or 0; it is applied to the tab strip and again by
     * the delayed handler message.
     */
    int index = 0;

    String vipFlag, svipFlag;
    ChargeInfo upSvipInfo;
    /**
     * Slot 0 holds the first tier's card text and slot 1 the second's; this same array is handed
     * to the adapter.
     */
    String[] tabTitles = new String[2];
    VipAdapter vipAdapter;

    private void setupViewPager() {
        fragments.add(VipFragment.newInstance(vips));
        fragments.add(VipPurchaseFragment.newInstance(svips, upSvipInfo));

        final ChargePagerAdapter adapter = new ChargePagerAdapter(getChildFragmentManager(), fragments);
        mViewPager.setAdapter(adapter);
        // A limit of 2 keeps both tier pages alive while the other one is shown.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // This fragment also gets the event on the "refresh" tag, but onRefresh ignores it
                // because its action is not "vip".
                RefreshEvent refreshEvent = new RefreshEvent("coupon_index");
                refreshEvent.position = i;
                RxBus.get().post("refresh", refreshEvent);
                // Moves the gallery to the card matching the new page.
                mVipRv.smoothScrollToPosition(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        tab.setTitles(titles);
        tab.setTypeface(Typeface.SANS_SERIF);
        tab.setViewPager(mViewPager, index);
        tab.setStripType(NavigationTabStrip.StripType.POINT);
        tab.setActiveColor(Color.parseColor("#3A9FFB"));
        tab.setInactiveColor(Color.parseColor("#333333"));
        // After 500 ms the handler selects the start page again; the handler never reads the
        // message code 1000.
        handler.sendEmptyMessageDelayed(1000, 500);
    }

    private void refreshTabTitles() {
        String vipExpire = AppConfig.getInstance(getContext()).getVipExpire();
        String svipExpire = AppConfig.getInstance(getContext()).getSvipExpire();
        vipFlag = AppConfig.getInstance(getContext()).getVipFlag();
        svipFlag = AppConfig.getInstance(getContext()).getSvipFlag();


        // The price text is split on '|', and its first two pieces are the fallback texts for tier
        // 0 and tier 1.
        String prices[] = ConfigManager.getPriceConfig().getPriceText().split("\\|");
        // If both flags are empty, both cards show prices; otherwise each tier is checked on its
        // own against the flag value "1".
        if (StringUtil.isEmpty(vipFlag) && StringUtil.isEmpty(svipFlag)) {
            tabTitles[0] = prices[0];
            tabTitles[1] = prices[1];
        } else {
            if (vipFlag.equals("1")) {
                if (StringUtil.isEmpty(vipExpire)) {
                    tabTitles[0] = "-";
                } else {
                    // Takes the current year from epoch seconds and compares it with the first
                    // four characters of the expiry.
                    String time = DateUtil.formatedTime("" + System.currentTimeMillis() / 1000, "yyyy");
                    int i = Integer.parseInt(vipExpire.substring(0, 4)) - Integer.parseInt(time);
                    // An expiry year 60 years ahead gives i = 60, which is over 30, so the card
                    // shows the lifetime label instead of a date.
                    if (i > 30) {
                        tabTitles[0] = "终身会员";
                    } else {
                        // The first ten characters of the expiry are shown, followed by a note
                        // that buying extends from that date.
                        tabTitles[0] = vipExpire.substring(0, 10) + "到期，购后到期时间顺序延长";
                    }
                }

            } else {
                tabTitles[0] = prices[0];
            }
            // The second tier has no lifetime check; it always shows the date when an expiry is
            // stored.
            if (svipFlag.equals("1")) {
                if (StringUtil.isEmpty(svipExpire)) {
                    tabTitles[1] = "-";
                } else {
                    tabTitles[1] = svipExpire.substring(0, 10) + "到期，购后到期时间顺序延长";
                }
            } else {
                tabTitles[1] = prices[1];
            }
        }
        vipAdapter.setExpireTexts(tabTitles);
        vipAdapter.notifyDataSetChanged();
    }
    @Subscribe(thread = EventThread.MAIN_THREAD, tags = {
            @Tag("refresh")
    })
    public void onRefresh(RefreshEvent refreshEvent) {
        if (refreshEvent.action.equals("vip")) {
            refreshTabTitles();
        }
    }
    /**
     * Shrinks gallery cards as they move away from the centre, which gives the selected card
     * emphasis.
     */
    public class ScalePageTransformer implements GalleryLayoutManager.ItemTransformer {

        @Override
        public void transformItem(GalleryLayoutManager layoutManager, View item, float fraction) {


            // A centred pivot makes the cards shrink toward their middle rather than toward a
            // corner.
            item.setPivotX(item.getWidth() / 2f);
            item.setPivotY(item.getHeight() / 2f);


            //缩放因子
            float s = 1.0f - Math.abs(fraction) * 0.10f;

            // s = 1 − |fraction| × 0.1, so a centred card (fraction 0) stays at 1.0, a card at 0.5
            // is 0.95 and one at 1 is 0.9.
            item.setScaleX(s);
            item.setScaleY(s);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_charge, null);
        ButterKnife.bind(this, view);
        // Matched by the unregister call in onDestroyView.
        RxBus.get().register(this);
        // Runs after binding, because initData uses the bound views.
        initData();
        return view;
    }

    private void initData() {
        // With no arguments, the lists stay empty and the start page stays 0.
        if (null != getArguments()) {
            vips = (List<ChargeInfo>) getArguments().getSerializable("vips");
            svips = (List<ChargeInfo>) getArguments().getSerializable("svips");
            upSvipInfo = (ChargeInfo) getArguments().getSerializable("upsvip");
            index = getArguments().getInt("index");
        }
        GalleryLayoutManager galleryLayoutManager = new GalleryLayoutManager(GalleryLayoutManager.HORIZONTAL);
        galleryLayoutManager.attachToRecyclerView(mVipRv);
        vipAdapter = new VipAdapter(getContext());

        galleryLayoutManager.setItemTransformer(new ScalePageTransformer());

        mVipRv.setAdapter(vipAdapter);

        galleryLayoutManager.setOnItemSelectedListener(new GalleryLayoutManager.OnItemSelectedListener() {
            @Override
            public void onItemSelected(RecyclerView recyclerView, View item, int position) {
                // Choosing a card turns the pager to the same position, so the gallery and the
                // pager drive each other.
                mViewPager.setCurrentItem(position);
            }
        });

        setupViewPager();
        // Runs after the adapter is created, because refreshTabTitles writes into vipAdapter.
        refreshTabTitles();
    }


    /**
     * Built with no looper given, so it uses the looper of the thread that creates the fragment;
     * returning false lets the handler's default handling run as well.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            mViewPager.setCurrentItem(index);
            return false;
        }
    });

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        RxBus.get().unregister(this);
    }
}
