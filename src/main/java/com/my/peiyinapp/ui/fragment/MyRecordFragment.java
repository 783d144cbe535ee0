/*
 * Lists the current user's saved TTS records from the local TTSData database in a pull-to-refresh
 * ListView, and runs play, loop, edit, share, export and delete actions on them. The adapter's
 * ActionListener and the shared MoreDialog send each row action to a private method, and priced
 * items go through coin, wallet or VIP checks before playback, sharing or export goes on. A
 * main-thread Handler runs delayed or cross-thread work by message code. A HandlerThread merges
 * cloud work lists into the database and then asks that Handler to reload the list. RxBus events
 * on the "refresh" and "music" tags keep playIndex, the cached "loop_index" and the adapter's
 * selection in step with the player service. RxBus registration and the loader thread last from
 * onCreateView to onDestroyView.
 */
package com.my.peiyinapp.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnItemClick;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.my.peiyinapp.R;
import com.my.peiyinapp.bl.bizinterface.OrderApi;
import com.my.peiyinapp.bl.bizinterface.model.CloudDetails;
import com.my.peiyinapp.bl.db.TTSData;
import com.my.peiyinapp.bl.db.TTSDataDao;
import com.my.peiyinapp.bl.db.UserManager;
import com.my.peiyinapp.bl.db.WalletManager;
import com.my.peiyinapp.bl.exportshare.ExportTaskManager;
import com.my.peiyinapp.bl.exportshare.ShareHelper;
import com.my.peiyinapp.bl.rxbus.MusicPcmEvent;
import com.my.peiyinapp.bl.rxbus.PlayerService;
import com.my.peiyinapp.bl.rxbus.RefreshEvent;
import com.my.peiyinapp.bl.tts.Anchor;
import com.my.peiyinapp.bl.tts.AnchorManager;
import com.my.peiyinapp.bl.tts.VoicePerson;
import com.my.peiyinapp.common.callback.ChoiceListener;
import com.my.peiyinapp.common.callback.FailureHandler;
import com.my.peiyinapp.common.callback.FfmpegListener;
import com.my.peiyinapp.common.config.AppConfig;
import com.my.peiyinapp.common.analytics.EventTracker;
import com.my.peiyinapp.common.pay.AudioListener;
import com.my.peiyinapp.common.pay.PayHelper;
import com.my.peiyinapp.common.pay.ShareCallback;
import com.my.peiyinapp.common.util.TtsConfig;
import com.my.peiyinapp.dialog.DialogHelper;
import com.my.peiyinapp.dialog.MoreDialog;
import com.my.peiyinapp.dialog.NotLoginDialog;
import com.my.peiyinapp.dialog.ShareTipDialog;
import com.my.peiyinapp.dialog.VoiceSwitchDialog;
import com.my.peiyinapp.ui.adapter.MyRecordAdapter;
import com.my.peiyinapp.ui.exportshare.ExportActivity;
import com.my.peiyinapp.ui.exportshare.PayCenterActivity2;
import com.my.peiyinapp.ui.main.HomeActivity;
import com.my.peiyinapp.ui.play.PlayActivity2;
import com.my.peiyinapp.ui.tts.MuiltActivity;
import com.my.peiyinapp.ui.tts.TTsSettingsActivity;
import com.my.peiyinapp.ui.usercenter.ChargeActivity;
import com.my.peiyinapp.ui.works.AddToWorksActivity;
import com.my.peiyinapp.ui.works.RemarkActivity;
import com.my.peiyinapp.util.helper.DateUtil;
import com.my.peiyinapp.util.helper.PermissionHelper;
import com.my.peiyinapp.util.listener.AcceptCallback;
import com.my.utils.strings.StringUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import common.utils.cache.DataCache;

/**
 * Holds the list, the selection state and the item currently being acted on, and shares them
 * between adapter callbacks, dialog callbacks, RxBus subscribers and the two handlers.
 */
public class MyRecordFragment extends Fragment {

    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;
    @BindView(R.id.m_empty_ll)
    LinearLayout mEmptyLl;
    @BindView(R.id.m_record_lv)
    ListView mRecordLv;
    @BindView(R.id.m_tip_tv)
    TextView mTipTv;
    @BindView(R.id.m_tip_ll)
    LinearLayout mTipLl;

    /**
     * Built the first time it is needed and then reused; each onMore call sets a new position,
     * type and action listener before showing it.
     */
    MoreDialog moreDialog;
    MyRecordAdapter adapter;
    /**
     * Rows and dialog positions index into this list. It is replaced by a new query result after
     * database changes, which is why most reloads call adapter.setData again.
     */
    ArrayList<TTSData> dataList = new ArrayList<>();
    /**
     * Written on the main thread by the "loadcloud" event and read by loadCloudTask on the loader
     * thread.
     */
    List<CloudDetails> cloudList = new ArrayList<>();
    HandlerThread loadThread;
    /**
     * Bound to loadThread's looper, so Runnables posted here run off the main thread.
     */
    Handler loadHandler;
    /**
     * The record most recently played, edited, exported or shared; later callbacks such as the
     * order query and play_finish read it rather than taking a parameter.
     */
    TTSData currentData;
    /**
     * Set on the main thread before loadCloudTask is posted and cleared by that task at the start
     * of each pass, so the task's while loop runs again for lists that arrive mid-pass.
     */
    boolean loading;
    /**
     * Set by onMore: the app VIP price for type 3, the record's own coins for type 5, otherwise
     * the anchor price from AnchorManager.
     */
    int price;
    /**
     * Index of the row being looped; -1 means nothing is selected, the same value stored under
     * "loop_index".
     */
    int playIndex = -1;
    // what: 4 play, 5 share, 6 export after the order check, 7 reload the list
    Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 4:
                    TTSData data = (TTSData) msg.obj;
                    MusicPcmEvent event = new MusicPcmEvent("play_music_pcm");
                    event.mixPcmFileName = data.mixPcmFileName;
                    event.rawPcmFileName = data.rawPcmFileName;
                    // The share URL is preferred and the OSS MP3 URL is only the fallback; both
                    // PCM file names go with it to the player.
                    if (StringUtil.isEmpty(data.shareUrl)) {
                        event.url = data.ossMp3Url;
                    } else {
                        event.url = data.shareUrl;
                    }
                    event.type = 0;
                    event.flag = 0;
                    event.workId = "" + data.uploadId;
                    RxBus.get().post("music", event);
                    break;
                case 5:
                    // The position is resolved against dataList when the message runs, not when
                    // the share dialog was accepted.
                    int pos = msg.arg1;
                    shareData(dataList.get(pos));
                    break;
                case 6:
                    TTSData exportData = (TTSData) msg.obj;
                    // arg1 is 1 only when the order query returned state "2"; the record is then
                    // marked purchased and saved before export opens.
                    if (msg.arg1 == 1) {
                        exportData.mp3Purchased = true;
                        TTSDataDao.getInstance(getActivity()).update(exportData);
                    }
                    ExportActivity.start(getActivity(), "tts", exportData);
                    break;
                case 7:
                    // Runs on the main thread after the loader thread has finished merging,
                    // because the adapter may only be touched from the UI thread.
                    dataList = TTSDataDao.getInstance(getActivity()).queryByUser(UserManager.getInstance(getActivity()).CURRENT_USER);
                    adapter.setData(dataList);
                    adapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
            // Returning false lets Handler.handleMessage run as well, and this plain Handler
            // leaves that method empty.
            return false;
        }
    });

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.fragment_my_record, null);
        // Views must be bound before initView, which uses refreshLayout, mTipTv and mRecordLv
        // right away.
        ButterKnife.bind(this, root);
        RxBus.get().register(this);
        initView();
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the flag makes a running loadCloudTask leave its while loop after its current
        // pass, and removeCallbacks drops a run that has not started yet.
        loading = false;
        loadHandler.removeCallbacks(loadCloudTask);
        // The thread ends with the view; initView starts a new one.
        loadThread.quitSafely();
        // Drops pending delayed play (4) and reload (7) messages so they do not reach a view that
        // has been destroyed.
        handler.removeCallbacksAndMessages(null);
        RxBus.get().unregister(this);
    }

    private void initView() {
        AppConfig.getInstance().load();
        // A new loader thread is started each time the view is created, matching the quit in
        // onDestroyView.
        loadThread = new HandlerThread("loadCloud");
        loadThread.start();
        loadHandler = new Handler(loadThread.getLooper());
        // Only pull-to-refresh is used; there is no paging.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // The spinner is closed after a fixed 3 seconds, whether or not the sync has
                // finished.
                refreshLayout.finishRefresh(3000);
                // "read_msg" has no branch in this fragment's onRefresh, so only other subscribers
                // act on it.
                RxBus.get().post("refresh", new RefreshEvent("read_msg"));
                refreshList();
            }
        });
        // The marquee only scrolls while the TextView has focus, hence the requestFocus.
        mTipTv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        mTipTv.requestFocus();
        initAdapter();
    }

    private void initAdapter() {
        adapter = new MyRecordAdapter(getActivity());
        adapter.setData(dataList);
        // Restores the previous selection when the view is rebuilt, because playIndex outlives the
        // view.
        adapter.selectedIndex = playIndex;
        adapter.setListener(new MyRecordAdapter.ActionListener() {

            @Override
            public void onPlay(TTSData data, boolean isLoop, final boolean play) {
                EventTracker.logEvent(getActivity(), "PlayLoop", "主播id:" + data.anchorid + " 主播:" + data.voiceName);
                currentData = data;
                playLoop = isLoop;
                // In loop mode the current PCM playback is paused before the new one is queued.
                if (isLoop) {
                    RxBus.get().post("music", new MusicPcmEvent("pause_music_pcm"));
                }
                playIndex = adapter.selectedIndex;
                // Records that are not VIP are passed to AudioListener.record before anything else
                // happens.
                if (!currentData.isVip) {
                    AudioListener.getInstance().record(currentData);
                }
                if (play) {
                    Intent intent = new Intent(getActivity(), PlayerService.class);
                    getActivity().startService(intent);
                } else {
                    // Stopping clears the persisted loop index and broadcasts stop_play, which
                    // this fragment also receives to clear its own selection.
                    DataCache.put(getActivity(), "loop_index", -1);
                    RxBus.get().post("refresh", new RefreshEvent("stop_play"));
                    Intent intent = new Intent(getActivity(), PlayerService.class);
                    getActivity().stopService(intent);
                }
                AnchorManager anchorMgr = AnchorManager.instance();
                // Only the first voice of a semicolon-separated voiceName is priced, together with
                // the text length; "a;b" is priced as "a". A null result leaves the price at 0,
                // which takes the free path below.
                int[] vs = anchorMgr.getAnchorPriceById(currentData.voiceName.split(";")[0], currentData.textLength);
                int anchorPrice = 0;
                if(vs != null) {
                    anchorPrice = vs[0];
                }
                if (play) {
                    // The loop index is saved before the price checks and reset to -1 below if the
                    // coins do not cover the price.
                    DataCache.put(getActivity(), "loop_index", playIndex);
                    if (UserManager.getInstance(getActivity()).isLogin()) {
                        // The paid branch applies only to logged-in users with a record that is
                        // neither VIP nor purchased and has a price above 0; everything else plays
                        // after the usual delay.
                        if (!currentData.isVip && !currentData.mp3Purchased) {
                            if (anchorPrice > 0) {
                                // Example: 30 coins against a price of 50 gives canPlay false and
                                // clears the selection. The dialog below is still shown in both
                                // cases; only this reset depends on canPlay.
                                boolean canPlay = PayHelper.getInstance(getActivity()).getCoins() >= anchorPrice;
                                if (!canPlay) {
                                    playIndex = -1;
                                    DataCache.put(getActivity(), "loop_index", playIndex);
                                    adapter.selectedIndex = -1;
                                    adapter.notifyDataSetChanged();
                                }
                                if (AppConfig.getInstance().isPayCenter()) {
                                    VoiceSwitchDialog dialog = new VoiceSwitchDialog(getActivity());
                                    dialog.setIndex(anchorPrice);
                                    dialog.setData(currentData);
                                    dialog.setOnSelectListener(new VoiceSwitchDialog.OnVoiceSelectListener() {
                                        @Override
                                        public void onSelect(TTSData data) {
                                            // Playback starts only when the user picks in the
                                            // dialog, using the record the dialog returns.
                                            startPlayDelayed(data);
                                        }
                                    });
                                    dialog.show();
                                } else {
                                    DateUtil.showVipDialog(getActivity(), "开通VIP,即可使用此功能!", "取消", "去开通", new ChoiceListener() {

                                        @Override
                                        public void onChoice(int choiceIndex) {
                                            // Choice 1 is the confirm button; it opens
                                            // ChargeActivity on tab index 0.
                                            if (choiceIndex == 1) {
                                                Intent intent = new Intent();
                                                intent.setClass(getActivity(), ChargeActivity.class);
                                                intent.putExtra("index", 0);
                                                startActivity(intent);
                                            }
                                        }
                                    });
                                }
                            } else {
                                startPlayDelayed(currentData);
                            }
                        } else {
                            startPlayDelayed(currentData);
                        }
                    } else {
                        // Logged-out users with a priced anchor get a dialog with no select
                        // listener, so nothing starts playing, and the selection is cleared at
                        // once.
                        if (anchorPrice > 0) {
                            if (AppConfig.getInstance().isPayCenter()) {
                                VoiceSwitchDialog dialog = new VoiceSwitchDialog(getActivity());
                                dialog.setIndex(anchorPrice);
                                dialog.setData(currentData);
                                dialog.show();
                                playIndex = -1;
                                adapter.selectedIndex = -1;
                                adapter.notifyDataSetChanged();
                            } else {
                                DateUtil.showVipDialog(getActivity(), "开通VIP,即可使用此功能!", "取消", "去开通", new ChoiceListener() {

                                    @Override
                                    public void onChoice(int choiceIndex) {
                                        if (choiceIndex == 1) {
                                            Intent intent = new Intent();
                                            intent.setClass(getActivity(), ChargeActivity.class);
                                            intent.putExtra("index", 0);
                                            startActivity(intent);
                                        }
                                    }
                                });
                            }
                        } else {
                            startPlayDelayed(currentData);
                        }
                    }
                } else {
                    RxBus.get().post("music", new MusicPcmEvent("pause_music_pcm"));
                }
            }

            @Override
            public void onMore(TTSData data, int index) {
                // The price depends on the record type; see the field note on price for the three
                // cases.
                if (data.type == 3) {
                    price = AppConfig.getInstance().getVipPrice();
                } else if (data.type == 5) {
                    price = data.coins;
                } else {
                    AnchorManager anchorMgr = AnchorManager.instance();
                    int[] vs = anchorMgr.getAnchorPriceById(data.voiceName.split(";")[0], data.textLength);
                    if(vs != null) {
                        price = vs[0];
                    }
                }
                if (moreDialog == null) {
                    moreDialog = new MoreDialog(getActivity());
                }
                moreDialog.setPosition(index);
                // An uploadId of 0 marks a record with no upload id and gives the dialog the
                // "older" type; any other value gives "work".
                if (data.uploadId == 0) {
                    moreDialog.setType("older");
                } else {
                    moreDialog.setType("work");
                }
                moreDialog.setOnActionListener(new MoreDialog.OnActionListener() {

                    @Override
                    public void onAction(String action, int pos) {
                        // Actions are matched by string, and an unknown action is ignored.
                        if (action.equals("revise")) {
                            reviseItem(pos);
                        } else if (action.equals("edit")) {
                            editItem(pos);
                        } else if (action.equals("share")) {
                            shareItem(pos);
                        } else if (action.equals("del")) {
                            deleteItem(pos);
                        } else if (action.equals("add")) {
                            addItem(pos);
                        }
                    }
                });
                moreDialog.show();
            }

            @Override
            public void onExport(TTSData data) {
                // exportFile and the order query read currentData, so it must be set first.
                currentData = data;
                exportFile();
            }
        });
        mRecordLv.setAdapter(adapter);
        // The empty layout shows whenever the adapter has no rows.
        mRecordLv.setEmptyView(mEmptyLl);
        // Does the first load; what it shows depends on login and storage permission.
        refreshList();
    }

    private void addItem(int pos) {
        Intent intent = new Intent(getActivity(), AddToWorksActivity.class);
        // The upload id is passed as a String extra, and 0 is sent for records that have none.
        intent.putExtra("workId", "" + dataList.get(pos).uploadId);
        startActivity(intent);
    }

    private void reviseItem(final int pos) {
        // Records without an upload id are changed in place through DialogHelper and the list is
        // queried again; uploaded works open RemarkActivity with the record.
        if (dataList.get(pos).uploadId == 0) {
            DialogHelper.show(getActivity(), dataList.get(pos), new DialogHelper.Callback() {
                @Override
                public void onChanged() {
                    dataList = TTSDataDao.getInstance(getActivity()).queryByUser(UserManager.getInstance(getActivity()).CURRENT_USER);
                    adapter.setData(dataList);
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onCancel() {
                }
            });
        } else {
            Intent intent = new Intent(getActivity(), RemarkActivity.class);
            intent.putExtra("data", dataList.get(pos));
            startActivity(intent);
        }
    }

    private void deleteItem(int pos) {
        // Positions outside the list are ignored, so a stale index from the dialog has no effect.
        if (pos >= dataList.size() || pos < 0) {
            return;
        }
        // Playback is stopped and the loop index reset before the record goes, and loop_status
        // makes onRefresh read back -1 and clear the highlight.
        RxBus.get().post("refresh", new RefreshEvent("stop_play"));
        Intent intent = new Intent(getActivity(), PlayerService.class);
        getActivity().stopService(intent);
        DataCache.put(getActivity(), "loop_index", -1);
        RxBus.get().post("refresh", new RefreshEvent("loop_status"));
        // Only uploaded works have an export task keyed by the upload id.
        if (dataList.get(pos).uploadId != 0) {
            ExportTaskManager.getInstance(getActivity()).removeTask("" + dataList.get(pos).uploadId);
        }
        // The database row is deleted first, then the same position is removed from dataList and
        // the adapter redraws.
        TTSDataDao.getInstance(getActivity()).delete(dataList.get(pos));
        dataList.remove(pos);
        adapter.notifyDataSetChanged();
    }

    private void editItem(int pos) {
        currentData = dataList.get(pos);
        // Pauses playback and clears the highlight before handing the record to an editor.
        RxBus.get().post("music", new MusicPcmEvent("pause_music_pcm"));
        adapter.selectedIndex = -1;
        adapter.notifyDataSetChanged();
        // Records with no text open TTS settings; single-voice records go to the home screen, and
        // multi-voice ones to MuiltActivity.
        if (StringUtil.isEmpty(currentData.text)) {
            TTsSettingsActivity.start(getActivity(), currentData);
        } else {
            String[] voiceNames = currentData.voiceName.split(";");
            if (voiceNames.length == 1) {
                goToHomeWithAnchor();
            } else {
                RefreshEvent refreshEvent = new RefreshEvent("home_index");
                // Home tab 0 plus TTS tab 1 selects multi-voice input, compared with tab 0 in
                // goToHomeWithAnchor.
                refreshEvent.index = 0;
                RxBus.get().post("refresh", refreshEvent);
                RefreshEvent ttsEvent = new RefreshEvent("tts_index");
                ttsEvent.index = 1;
                RxBus.get().post("refresh", ttsEvent);
                Intent intent = new Intent();
                intent.setClass(getActivity(), MuiltActivity.class);
                // Segments are split on the literal "|&|" and paired with voice names by index.
                // Example: voiceName "A;B" and text "hi|&|yo" give persons A:"hi" and B:"yo".
                String[] texts = currentData.text.split("\\|&\\|");
                List<VoicePerson> personList = new ArrayList<>();
                for (int i = 0; i < texts.length; i++) {
                    VoicePerson person = new VoicePerson();
                    person.name = voiceNames[i];
                    person.intput = texts[i];
                    Anchor anchor = AnchorManager.instance().getAnchorByName(person.name);
                    if (anchor != null) {
                        int icon = anchor.getIcon();
                        // An anchor icon of -1 means it has none, so the default avatar is used;
                        // an unknown anchor gets a fixed icon and a fixed id.
                        if(-1 != icon) {
                            person.icon = icon;
                        } else {
                            person.icon = R.drawable.avatar_default;
                        }
                        person.id = anchor.getDetail().getAnchor().getId();
                    } else {
                        person.icon = R.drawable.woman_1;
                        person.id = "al_sijia";
                    }
                    personList.add(person);
                }
                // The voice list and the "txtInput2" event are set before the activity starts, so
                // the editor finds them when it opens.
                TtsConfig.getInstance(getActivity()).setVoiceList(personList);
                RxBus.get().post("refresh", new RefreshEvent("txtInput2"));
                startActivity(intent);
            }
        }
    }

    private void shareItem(final int pos) {
        TTSData data = dataList.get(pos);
        // Records that are not VIP are passed to AudioListener.record before sharing.
        if (!data.isVip) {
            AudioListener.getInstance().record(data);
        }
        // VIP or already purchased records are made free in memory, so they skip payment.
        if (data.isVip || data.mp3Purchased) {
            data.fee = 0;
        }
        if (data.fee > 0) {
            checkFeeAndPay(data);
        } else if (StringUtil.isEmpty(UserManager.getInstance(getActivity()).userId)) {
            ShareTipDialog dialog = new ShareTipDialog(getActivity());
            dialog.setCallback(new AcceptCallback() {
                @Override
                public void onAccept() {
                    Message msg = new Message();
                    msg.what = 5;
                    msg.arg1 = pos;
                    handler.sendMessage(msg);
                }
            });
            dialog.show();
        } else {
            shareData(data);
        }
    }

    private void refreshList() {
        // Logged-in users get a cloud sync (if storage access is granted) and the tip bar; the
        // list itself is not queried again here.
        if (UserManager.getInstance(getActivity()).isLogin()) {
            if (DateUtil.hasPermission(getActivity(), "android.permission.MANAGE_EXTERNAL_STORAGE")) {
                ExportTaskManager.getInstance(getActivity()).syncAll();
            }
            mTipLl.setVisibility(View.VISIBLE);
        } else {
            // Logged-out users with storage access see every local record via getAll, not a
            // per-user query; without access the list is left as it was.
            if (DateUtil.hasPermission(getActivity(), "android.permission.MANAGE_EXTERNAL_STORAGE")) {
                dataList.clear();
                dataList = TTSDataDao.getInstance(getActivity()).getAll();
                mTipLl.setVisibility(View.GONE);
                adapter.setData(dataList);
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void goToHomeWithAnchor() {
        // Home tab 0 with TTS tab 0 selects single-voice input, and the events go out before
        // HomeActivity starts.
        RefreshEvent refreshEvent = new RefreshEvent("home_index");
        refreshEvent.index = 0;
        RxBus.get().post("refresh", refreshEvent);
        RefreshEvent ttsEvent = new RefreshEvent("tts_index");
        ttsEvent.index = 0;
        RxBus.get().post("refresh", ttsEvent);
        Intent intent = new Intent(getActivity(), HomeActivity.class);
        String text = currentData.text.trim();
        String[] voiceNames = currentData.voiceName.split(";");
        Anchor anchor = AnchorManager.instance().getAnchorByName(voiceNames[0]);
        // An unknown first voice leaves the TtsConfig anchor settings as they were.
        if (anchor != null) {
            TtsConfig.getInstance(getActivity()).setAnchorId(anchor.getDetail().getAnchor().getId());
            TtsConfig.getInstance(getActivity()).setAnchorName(anchor.getDetail().getAnchor().getName());
            TtsConfig.getInstance(getActivity()).setIssvip(anchor.getDetail().getAnchor().getIssvip());
            TtsConfig.getInstance(getActivity()).setIssrt(anchor.getDetail().getAnchor().getIssrt());
        }
        // An empty background music name is stored as "" so an earlier track is not carried over.
        if (StringUtil.isEmpty(currentData.bgMusicName)) {
            TtsConfig.getInstance(getActivity()).setBgMusic("");
        } else {
            TtsConfig.getInstance(getActivity()).setBgMusic(currentData.bgMusicName);
        }
        // The trimmed text is handed over through DataCache under "cache".
        DataCache.put(getActivity(), "cache", text);
        RxBus.get().post("refresh", new RefreshEvent("anchor"));
        RxBus.get().post("refresh", new RefreshEvent("txtInput"));
        startActivity(intent);
    }

    @OnItemClick(R.id.m_record_lv)
    public void onItemClick(int pos) {
        // Taps within 500 ms of the last one are ignored.
        if(DateUtil.isFastClick(500)) {
            return;
        }
        // Clearing this flag stops the play_finish handler from restarting the loop once the full
        // player opens.
        waitingPlayFinish = false;
        RxBus.get().post("refresh", new RefreshEvent("stop_play"));
        Intent intent = new Intent(getActivity(), PlayerService.class);
        getActivity().stopService(intent);
        adapter.selectedIndex = -1;
        adapter.notifyDataSetChanged();
        // PlayActivity2 gets a copy of the list plus the tapped position.
        ArrayList<TTSData> list = new ArrayList<>(dataList);
        Intent playIntent = new Intent(getActivity(), PlayActivity2.class);
        playIntent.putExtra("data", list);
        playIntent.putExtra("pos", pos);
        startActivity(playIntent);
    }

    private void startPlayDelayed(TTSData data) {
        // Saving the index and setting waitingPlayFinish makes each play_finish event queue the
        // same record again, which is how looping works.
        DataCache.put(getActivity(), "loop_index", playIndex);
        waitingPlayFinish = true;
        Message msg = new Message();
        msg.what = 4;
        msg.obj = data;
        // Play starts after 500 ms through message 4.
        handler.sendMessageDelayed(msg, 500);
    }

    private void exportFile() {
        if (!DateUtil.hasPermission(getActivity(), "android.permission.MANAGE_EXTERNAL_STORAGE")) {
            // "refuse_sdcard" records an earlier refusal. The first time, an explanation comes
            // before the permission request and may lead to app settings; after a refusal only a
            // message is shown.
            boolean refuseSdcard = (boolean) DataCache.get(getActivity(), "refuse_sdcard", false);
            if (!refuseSdcard) {
                DateUtil.requestPermission(getActivity(), new AcceptCallback() {

                    @Override
                    public void onAccept() {
                        PermissionHelper.requestPermission(getActivity(), "android.permission.MANAGE_EXTERNAL_STORAGE", "refuse_sdcard", new AcceptCallback() {
                            @Override
                            public void onAccept() {
                                DateUtil.openAppSettings(getActivity());
                            }
                        });
                    }
                });
            } else {
                PermissionHelper.showMessage(getActivity(), "读取手机存储权限");
            }
        } else {
            // Having the permission clears any earlier refusal.
            DataCache.put(getActivity(), "refuse_sdcard", false);
            // Cash records not yet purchased need the server order state before export; message 6
            // finishes the flow.
            if (currentData.isCash && !currentData.mp3Purchased) {
                queryOrderThenExport();
            } else {
                // A record with no raw PCM file name is loaded again from the database by upload
                // id before export.
                if (currentData != null && StringUtil.isEmpty(currentData.rawPcmFileName)) {
                    currentData = TTSDataDao.getInstance(getActivity()).queryById("" + currentData.uploadId);
                }
                ExportActivity.start(getActivity(), "tts", currentData);
            }
        }
    }

    private void checkFeeAndPay(TTSData data) {
        // Only non-VIP records whose fee is above the wallet balance go to payment. Example:
        // balance 20 and fee 50 lead to the pay center or the VIP prompt; balance 60 goes straight
        // to the pay dialog.
        if (!data.isVip && WalletManager.getInstance(getActivity()).getBalance() < data.fee) {
            if (UserManager.getInstance(getActivity()).isLogin()) {
                boolean isPayCenter = AppConfig.getInstance().isPayCenter();
                Intent payIntent = new Intent();
                if (isPayCenter) {
                    payIntent.setClass(getActivity(), PayCenterActivity2.class);
                    payIntent.putExtra("data", data);
                    startActivity(payIntent);
                } else {
                    DateUtil.showVipDialog(getActivity(), "开通VIP,即可使用此功能!", "取消", "去开通", new ChoiceListener() {

                        @Override
                        public void onChoice(int choiceIndex) {
                            if (choiceIndex == 1) {
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), ChargeActivity.class);
                                intent.putExtra("index", 0);
                                startActivity(intent);
                            }
                        }
                    });
                }
            } else {
                NotLoginDialog dialog = new NotLoginDialog(getActivity(), "温馨提示", "您还没有登录，请先去登录!", "登录", "取消");
                dialog.setListener(new NotLoginDialog.Listener() {

                    @Override
                    public void onConfirm() {
                        // Login is checked again when the dialog is confirmed, since it may have
                        // changed while the dialog was open.
                        if (UserManager.getInstance(getActivity()).isLogin()) {
                            Intent intent = new Intent(getActivity(), ChargeActivity.class);
                            intent.putExtra("index", 0);
                            startActivity(intent);
                        } else {
                            DateUtil.openVipPage(getActivity());
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                dialog.show();
            }
        } else {
            showShareDialog(data, "分享导出", PayHelper.TYPE_COIN);
        }
    }

    private void showShareDialog(final TTSData data, final String reason, String payType) {
        // VIP records are paid with the VIP type and a fee of 0.
        if (data.isVip) {
            data.fee = 0;
            payType = PayHelper.TYPE_VIP;
        }
        PayHelper.getInstance(getActivity()).pay(data, data.fee, reason, payType, new ShareCallback() {
            @Override
            public void onSuccess() {
                String savedName = data.mp3worksName;
                if(data.desc != null && StringUtil.hasText(data.desc) && !StringUtil.isBlank(data.desc) && !data.desc.equals("AI配音神器-专业配音服务软件")) {
                    savedName = data.desc;
                } else if(data.title != null && StringUtil.hasText(data.title) && !StringUtil.isBlank(data.title)) {
                    savedName = data.title;
                } else if(data.desc != null && StringUtil.hasText(data.desc) && !StringUtil.isBlank(data.desc)) {
                    savedName = data.text.length() > 20 ? StringUtil.formatText(data.text.substring(0, 20)).substring(0, 10) : StringUtil.formatText(data.text);
                }
                // After payment the record is marked purchased and free, saved, queued for export,
                // and then shared.
                data.mp3Purchased = true;
                data.fee = 0;
                TTSDataDao.getInstance(getActivity()).update(data);
                ExportTaskManager.getInstance(getActivity()).addTask(data);
                // dataList is replaced here without adapter.setData.
                dataList = TTSDataDao.getInstance(getActivity()).queryByUser(UserManager.getInstance(getActivity()).CURRENT_USER);
                shareData(data);
                // The logged value is the text length, formatted as a decimal string.
                EventTracker.logEvent(getActivity(), "Export_Share_MP3_File_Coin_Consume", String.format("%d", data.textLength));
            }

            @Override
            public void onCancel() {

            }
        });
    }

    private void shareData(TTSData data) {
        currentData = data;
        // Records without an icon URL open RemarkActivity in "share" mode; those with one go
        // straight to ShareHelper as a cloud share.
        if (StringUtil.isEmpty(currentData.iconurl)) {
            Intent intent = new Intent(getActivity(), RemarkActivity.class);
            intent.putExtra("data", currentData);
            intent.putExtra("type", "share");
            startActivity(intent);
        } else {
            ShareHelper.getInstance(getActivity()).share(currentData, "cloud", 0, getActivity());
        }
    }

    private void queryOrderThenExport() {
        // The callback can arrive off the main thread, so the result goes to the main handler as
        // message 6 instead of starting export here.
        new OrderApi(getActivity()).queryOrder(currentData.orderId, new FfmpegListener() {

            @Override
            public void onSuccess(String state) {
                Message msg = new Message();
                // The record is the one in currentData when the answer arrives, not when the query
                // was sent.
                msg.obj = currentData;
                msg.what = 6;
                if (state.equals("2")) {
                    msg.arg1 = 1;
                } else {
                    msg.arg1 = 0;
                }
                handler.sendMessage(msg);
            }

            @Override
            public void onFailed(String s) {

            }

            @Override
            public void onFailed(String message, String code) {
                FailureHandler.handleFailure(this, message, code);
            }
        });
    }

    @Subscribe(thread = EventThread.MAIN_THREAD, tags = {@Tag("refresh")})
    public void onRefresh(RefreshEvent event) {
        String action = event.action;
        if (action.equals("save_file") || action.equals("export")) {
            dataList = TTSDataDao.getInstance(getActivity()).queryByUser(UserManager.getInstance(getActivity()).CURRENT_USER);
            // Only "export" also restores the selection from the persisted loop index, since
            // playback can go on across that event.
            if (action.equals("export")) {
                playIndex = (Integer) DataCache.get(getActivity(), "loop_index", -1);
                adapter.selectedIndex = playIndex;
            }
            adapter.setData(dataList);
            adapter.notifyDataSetChanged();
        } else if (action.equals("stop_play")) {
            RxBus.get().post("music", new MusicPcmEvent("pause_music_pcm"));
            playIndex = -1;
            adapter.selectedIndex = -1;
            adapter.notifyDataSetChanged();
        } else if (action.equals("loop_status")) {
            playIndex = (Integer) DataCache.get(getActivity(), "loop_index", -1);
            adapter.selectedIndex = playIndex;
            adapter.notifyDataSetChanged();
        } else if (action.equals("loadcloud")) {
            // If loadCloudTask is mid-pass, the new list and flag make its loop run once more;
            // otherwise the post starts a new run.
            cloudList = event.getCloudList();
            loading = true;
            loadHandler.post(loadCloudTask);
        } else if (action.equals("userinfo")) {
            refreshList();
        } else if (action.equals("updatacloud")) {
            // Setting "cloud_time" to 0 before refreshList resets the stored sync time.
            DataCache.put(getActivity(), "cloud_time", 0L);
            refreshList();
        } else if (action.equals("share_cloud")) {
            TTSData data = event.getData();
            // The share link is the configured base URL with workid and authorid query parameters
            // taken from the event's record.
            String shareUrl = AppConfig.getInstance().getShareBaseUrl() + "?workid=" + data.uploadId + "&authorid=" + data.authorid;
            DateUtil.shareLink(getActivity(), shareUrl, data.title, data.iconurl);
        } else if (action.equals("init_work")) {
            refreshList();
        } else if (action.equals("updatacloud3")) {
            // Only swaps the current record, so a later play_finish or export uses it.
            currentData = event.getData();
        }
    }

    /**
     * Set from the adapter's loop flag in onPlay.
     */
    boolean playLoop;
    /**
     * True from startPlayDelayed until a row tap clears it; while true, each play_finish restarts
     * currentData.
     */
    boolean waitingPlayFinish;

    @Subscribe(thread = EventThread.MAIN_THREAD, tags = {@Tag("music")})
    public void onRefresh(MusicPcmEvent event) {
        String action = event.action;
        if(action.equals("play_finish") && waitingPlayFinish) {
            // A pause is posted first only when DateUtil.isFastClick(1000) returns true; playback
            // is queued again in both cases.
            boolean play = DateUtil.isFastClick(1000);
            if(play) {
                RxBus.get().post("music", new MusicPcmEvent("pause_music_pcm"));
            }
            startPlayDelayed(currentData);
        }
    }

    // Merges the cloud work list into the local database, then reloads the list; a list that
    // arrives during a pass is merged in the next one
    Runnable loadCloudTask = new Runnable() {

        @Override
        public void run() {
            // The flag is cleared at the start of each pass, so a list that arrives during a pass
            // sets it again and triggers one more pass.
            while (loading) {
                loading = false;
                // A local reference keeps this pass on one list even if the main thread assigns a
                // new one meanwhile.
                List<CloudDetails> cloudList = MyRecordFragment.this.cloudList;
                for (int i = 0; i < cloudList.size(); i++) {
                    // Cloud entries whose status is "1" are skipped.
                    if(cloudList.get(i).status.equals("1")) {
                        continue;
                    }
                    TTSData data = TTSDataDao.getInstance(getActivity()).queryById(cloudList.get(i).id);
                    if (data == null) {
                        // New entries with neither an audio URL nor a share URL are not inserted.
                        if (StringUtil.isEmpty(cloudList.get(i).audiourl) && StringUtil.isEmpty(cloudList.get(i).shareurl)) {
                            continue;
                        }
                        ExportTaskManager mgr = ExportTaskManager.getInstance(getActivity());
                        TTSData converted = mgr.convert(cloudList.get(i));
                        TTSDataDao.getInstance(getActivity()).insert(converted);
                    } else {
                        CloudDetails details = cloudList.get(i);
                        data.title = details.title;
                        data.desc = details.description;
                        data.ossMp3Url = details.audiourl;
                        data.shareUrl = details.shareurl;
                        data.ossLrcUrl = details.lrcurl;
                        // Empty numeric strings count as 0; other text goes through
                        // Integer.parseInt, which throws NumberFormatException on non-digits.
                        data.fee = StringUtil.isEmpty(details.fee) ? 0 : Integer.parseInt(details.fee);
                        data.iconurl = StringUtil.isEmpty(details.iconurl) ? null : details.iconurl;
                        data.ischeck = StringUtil.isEmpty(details.ischeck) ? 0 : Integer.parseInt(details.ischeck);
                        // A local status of 2 is kept and never overwritten by the cloud value.
                        if(data.status != 2) {
                            data.status = StringUtil.isEmpty(details.status) ? 0 : Integer.parseInt(details.status);
                        }
                        data.checkstatus = StringUtil.isEmpty(details.checkstatus) ? 0 : Integer.parseInt(details.checkstatus);
                        TTSDataDao.getInstance(getActivity()).update(data);
                    }
                }
                // Each pass asks the main handler to reload the list, even if nothing changed.
                handler.sendEmptyMessage(7);
            }
        }
    };
}
