/*
 * Shows the tools screen: a looping two-page banner and two grids of tool entries, one for audio
 * and one for video, each tapped entry opening its own activity. onCreateView binds the views,
 * then initGrids fills both grids and calls initBanner, so each click handler depends on the grid
 * position matching the array order fixed here. Both grid click handlers first check the storage
 * permission and only route to a tool when it is granted. Whether the video grid gets its fourth
 * entry is read from AppConfig each time the view is built.
 */
package com.my.peiyinapp.ui.fragment;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnItemClick;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.hwangjr.rxbus.RxBus;
import com.my.peiyinapp.R;
import com.my.peiyinapp.bl.db.UserManager;
import com.my.peiyinapp.common.config.AppConfig;
import com.my.peiyinapp.util.helper.DateUtil;
import com.my.peiyinapp.util.helper.PermissionHelper;
import com.my.peiyinapp.util.listener.AcceptCallback;
import com.my.peiyinapp.ui.adapter.ToolAdapter;
import com.my.peiyinapp.ui.tools.AudioCutActivity;
import com.my.peiyinapp.ui.tools.AudioExtractActivity;
import com.my.peiyinapp.ui.tools.AudioFaceActivity;
import com.my.peiyinapp.ui.tools.AudioFormatActivity;
import com.my.peiyinapp.ui.tools.AudioMd5Activity;
import com.my.peiyinapp.ui.tools.AudioMergeActivity;
import com.my.peiyinapp.ui.tools.AudioMixActivity;
import com.my.peiyinapp.ui.tools.AudioParamActivity;
import com.my.peiyinapp.ui.tools.AudioSpeedActivity;
import com.my.peiyinapp.ui.tools.AudioToneActivity;
import com.my.peiyinapp.ui.tools.AudioVolumeActivity;
import com.my.peiyinapp.ui.tools.ExtractCopyActivity;
import com.my.peiyinapp.ui.tools.RemoveWatermarkActivity;
import com.my.peiyinapp.ui.tts.MuiltActivity;
import com.my.peiyinapp.ui.tts.RecordActivity;
import com.my.peiyinapp.ui.usercenter.ChargeActivity;
import com.my.widget.MYGridView;
import common.utils.cache.DataCache;

import java.util.ArrayList;
import java.util.List;

/**
 * The view fields and adapters are set only between onCreateView and the view being destroyed, so
 * nothing that touches them may run before onCreateView has bound them.
 */
public class ToolsFragment extends Fragment {
    /**
     * Bound by ButterKnife in onCreateView and set up by initBanner, which expects it to be
     * non-null.
     */
    @BindView(R.id.banner)
    ConvenientBanner banner;

    @BindView(R.id.audio_grid)
    MYGridView mAudioGv;
    @BindView(R.id.video_grid)
    MYGridView mVideoGv;

    /**
     * Both adapters are rebuilt by initGrids every time the view is created, so they hold no state
     * across view recreations.
     */
    ToolAdapter videoAdapter;
    ToolAdapter audioAdapter;

    /**
     * Parallel to audioTitles: index i of both arrays is grid position i, and onAudioItemClick
     * switches on that same position, so reordering one array means reordering the other and the
     * switch cases.
     */
    int[] audioIcons = {
            R.mipmap.menu_audio_change,// 音频修改
            R.mipmap.menu_volume,// 音量调节
            R.mipmap.menu_cut,// 音频裁剪
            R.mipmap.menu_audio_fmod,// 音频变声
            R.mipmap.menu_record,// 多人配音
            R.mipmap.menu_format,// 格式转换
            R.mipmap.menu_concat,// 音频拼接
            R.mipmap.menu_bgmusic,// 加背景音乐
            R.mipmap.menu_audio_extract,// 音频提取
            R.mipmap.menu_speed,// 音频变速
    };

    String[] audioTitles = {"音频修改", "音量调节", "音频裁剪", "音频变声", "多人配音", "格式转换", "音频拼接", "加背景音", "音频提取", "音频变速"};

    /**
     * Parallel to videoTitles and to the cases in onVideoItemClick; the last entry must stay last
     * so the short arrays can drop it.
     */
    int[] videoIcons = {
            R.mipmap.menu_md5,// md5修改
            R.mipmap.menu_txt,// 文案提取
            R.mipmap.menu_face,// 三联封面
            R.mipmap.menu_water,// 去除水印
    };

    String[] videoTitles = {"MD5修改", "文案提取", "三联封面", "去除水印"};
    /**
     * The short arrays are the full video arrays minus the last entry, so positions 0 to 2 mean
     * the same tool in both and onVideoItemClick needs no separate mapping.
     */
    int[] videoIconsShort = {
            R.mipmap.menu_md5,// md5修改
            R.mipmap.menu_txt,// 文案提取
            R.mipmap.menu_face,// 三联封面
    };

    String[] videoTitlesShort = {"MD5修改", "文案提取", "三联封面"};
    /**
     * Starts true but is overwritten from AppConfig in initGrids before either video adapter array
     * is chosen.
     */
    boolean hasWatermarkMenu = true;

    /**
     * The banner's page order is the order of imageList, and the click listener below branches on
     * that same position, so adding or reordering images changes which page opens which screen.
     */
    private void initBanner() {
        List<Integer> imageList = new ArrayList<>();
        imageList.add(R.mipmap.tool_banner);
        imageList.add(R.mipmap.tool_banner1);

        // The first drawable is the indicator for unselected pages and the second for the current
        // page.
        banner.setPageIndicator(new int[]{R.mipmap.ic_page_indicator, R.mipmap.ic_page_indicator_focused});
        banner.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);
        banner.setPages(new CBViewHolderCreator() {
            @Override
            public Holder createHolder(View itemView) {
                return new BannerHolder(itemView);
            }

            @Override
            public int getLayoutId() {
                return R.layout.banner_items;
            }
        }, imageList);
        banner.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent();
                // Position 0, the first image, opens ChargeActivity with extra "index" set to 1;
                // every other position, which with two images is only position 1, opens
                // RecordActivity.
                if (position == 0) {
                    // 弹出充值
                    intent.setClass(getContext(), ChargeActivity.class);
                    intent.putExtra("index", 1);
                    startActivity(intent);
                } else {
                    intent.setClass(getContext(), RecordActivity.class);
                    startActivity(intent);
                }
            }
        });
        // Looping lets the banner wrap from the last page back to the first, and the current item
        // is then reset to page 0.
        banner.setCanLoop(true);
        banner.setCurrentItem(0, true);
    }

    /**
     * Tool screens open only when MANAGE_EXTERNAL_STORAGE is held; otherwise the tap is spent on
     * asking for or reporting the permission, and the user has to tap again after granting it.
     */
    @OnItemClick(R.id.audio_grid)
    public void onAudioItemClick(int position) {
        // 没有存储权限时，未被拒绝过则申请，否则提示
        if (!DateUtil.hasPermission(getContext(), Manifest.permission.MANAGE_EXTERNAL_STORAGE)) {
            // The cached "refuse_sdcard" flag defaults to false, so the request path is taken
            // until something stores true under that key; the same key is handed to
            // PermissionHelper.requestPermission below.
            boolean refuse = (boolean) DataCache.get(getContext(), "refuse_sdcard", false);
            if (!refuse) {
                // The request happens in two steps: only when the first AcceptCallback fires does
                // PermissionHelper run, and its own accept opens the app settings screen.
                DateUtil.requestPermission(getContext(), new AcceptCallback() {
                    @Override
                    public void onAccept() {
                        PermissionHelper.requestPermission(getContext(), Manifest.permission.MANAGE_EXTERNAL_STORAGE, "refuse_sdcard", new AcceptCallback() {
                            @Override
                            public void onAccept() {
                                DateUtil.openAppSettings(getContext());
                            }
                        });
                    }
                });
            } else {
                // Once the refusal flag is set, the tap shows only a message and asks for nothing.
                PermissionHelper.showMessage(getContext(), "读取手机存储权限");
            }
        } else {
            // Positions map one-to-one to audioTitles, so position 4 (多人配音) opens MuiltActivity;
            // any position outside 0 to 9 matches no case and does nothing.
            Intent intent = new Intent();
            switch (position) {
                case 0:
                    // 音频修改
                    intent.setClass(getContext(), AudioParamActivity.class);
                    startActivity(intent);
                    break;
                case 1:
                    // 音量调节
                    intent.setClass(getContext(), AudioVolumeActivity.class);
                    startActivity(intent);
                    break;
                case 2:
                    // 音频裁剪
                    intent.setClass(getContext(), AudioCutActivity.class);
                    startActivity(intent);
                    break;
                case 3:
                    // 音频变声
                    intent.setClass(getContext(), AudioToneActivity.class);
                    startActivity(intent);
                    break;
                case 4:
                    // 多人配音
                    intent.setClass(getContext(), MuiltActivity.class);
                    startActivity(intent);
                    break;
                case 5:
                    // 格式转换
                    intent.setClass(getContext(), AudioFormatActivity.class);
                    startActivity(intent);
                    break;
                case 6:
                    // 音频拼接
                    intent.setClass(getContext(), AudioMergeActivity.class);
                    startActivity(intent);
                    break;
                case 7:
                    // 加背景音
                    intent.setClass(getContext(), AudioMixActivity.class);
                    startActivity(intent);
                    break;
                case 8: // 音频提取
                    intent.setClass(getContext(), AudioExtractActivity.class);
                    startActivity(intent);
                    break;
                case 9: // 音频变速
                    intent.setClass(getContext(), AudioSpeedActivity.class);
                    startActivity(intent);
                    break;
            }
        }
    }

    /**
     * Uses the same permission gate as onAudioItemClick, then maps positions in the order of
     * whichever video arrays initGrids chose.
     */
    @OnItemClick(R.id.video_grid)
    public void onVideoItemClick(int position) {
        if (!DateUtil.hasPermission(getContext(), Manifest.permission.MANAGE_EXTERNAL_STORAGE)) {
            boolean refuse = (boolean) DataCache.get(getContext(), "refuse_sdcard", false);
            if (!refuse) {
                DateUtil.requestPermission(getContext(), new AcceptCallback() {
                    @Override
                    public void onAccept() {
                        PermissionHelper.requestPermission(getContext(), Manifest.permission.MANAGE_EXTERNAL_STORAGE, "refuse_sdcard", new AcceptCallback() {
                            @Override
                            public void onAccept() {
                                DateUtil.openAppSettings(getContext());
                            }
                        });
                    }
                });
            } else {
                PermissionHelper.showMessage(getContext(), "读取手机存储权限");
            }
        } else {
            Intent intent = new Intent();
            switch (position) {
                case 0:
                    // md5修改
                    intent.setClass(getContext(), AudioMd5Activity.class);
                    startActivity(intent);
                    break;
                case 1: // 文案提取，仅限会员
                    // Non-members reach the VIP dialog instead, so no intent is started for them.
                    if (UserManager.getInstance(getContext()).isVip()) {
                        intent.setClass(getContext(), ExtractCopyActivity.class);
                        startActivity(intent);
                    } else {
                        DateUtil.showVipDialog(getContext());
                    }
                    break;
                case 2: // 三联封面
                    intent.setClass(getContext(), AudioFaceActivity.class);
                    startActivity(intent);
                    break;
                // Only reachable when initGrids gave the grid the four-item arrays; with the short
                // arrays the largest position is 2, which opens AudioFaceActivity.
                case 3: // 去除水印
                    intent.setClass(getContext(), RemoveWatermarkActivity.class);
                    startActivity(intent);
                    break;
            }
        }
    }

    /**
     * Must run after ButterKnife.bind, since it sets adapters on both bound grids and then calls
     * initBanner on the bound banner.
     */
    public void initGrids() {
        audioAdapter = new ToolAdapter(getContext());
        // The audio adapter gets type 1 and the video adapter type 2, with each title and icon
        // array handed over as a matching pair.
        audioAdapter.setType(1);
        audioAdapter.setTitles(audioTitles);
        audioAdapter.setIcons(audioIcons);
        mAudioGv.setAdapter(audioAdapter);

        // Decides whether the video grid gets the four-item arrays or the three-item short arrays;
        // onVideoItemClick case 3 is reachable only when this is true.
        hasWatermarkMenu = AppConfig.getInstance().isWatermarkEnabled();
        // With watermarking disabled the grid shows three items, MD5修改, 文案提取 and 三联封面, at
        // positions 0, 1 and 2.
        videoAdapter = new ToolAdapter(getContext());
        videoAdapter.setType(2);
        if (hasWatermarkMenu) {
            videoAdapter.setTitles(videoTitles);
            videoAdapter.setIcons(videoIcons);
        } else {
            videoAdapter.setTitles(videoTitlesShort);
            videoAdapter.setIcons(videoIconsShort);
        }
        mVideoGv.setAdapter(videoAdapter);
        initBanner();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tools, null);
        // Binding has to come before initGrids, because the grids and banner are null until
        // ButterKnife assigns them.
        ButterKnife.bind(this, view);
        // Registered once per created view, so onDestroyView must unregister exactly once to keep
        // the bus from holding an old instance.
        RxBus.get().register(this);
        initGrids();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paired with the register in onCreateView.
        RxBus.get().unregister(this);
    }

    /**
     * Each banner page holds an image resource id; initView finds the ImageView in the
     * banner_items layout and updateUI shows the id it is given.
     */
    public class BannerHolder extends Holder<Integer> {
        private ImageView bannerImage;

        public BannerHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void updateUI(Integer data) {
            // Relies on initView having already set bannerImage for this item view; otherwise this
            // call would fail on a null field.
            bannerImage.setImageResource(data);
        }

        @Override
        protected void initView(View itemView) {
            bannerImage = itemView.findViewById(R.id.m_banner_iv);
        }
    }
}
