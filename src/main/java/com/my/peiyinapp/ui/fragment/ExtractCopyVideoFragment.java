/*
 * Lets the user pick a video, looks up its text in a history cache, and sends the text on to the
 * home screen. Picking a video posts a "refresh" event with action "update_audio"; onRefresh shows
 * its details and passes the file path to the handler. The handler then either reuses cached text
 * or runs checkAndExtract, which starts the extractor. The extractor's listener saves the result
 * through saveToCache and posts message 2000, which shows the text in the edit field.
 */
package com.my.peiyinapp.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dmcbig.mediapicker.utils.FileUtils;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.my.peiyinapp.MyApplication;
import com.my.peiyinapp.R;
import com.my.peiyinapp.base.ViewCallbacks;
import com.my.peiyinapp.bl.bizinterface.model.Mp3Info;
import com.my.peiyinapp.bl.rxbus.RefreshEvent;
import com.my.peiyinapp.core.audio.AudioListener;
import com.my.peiyinapp.core.callback.Listener;
import com.my.peiyinapp.common.config.AppConfig;
import com.my.peiyinapp.common.utils.MediaUtils;
import com.my.peiyinapp.core.time.TimeUtil;
import com.my.peiyinapp.common.utils.StorageTasks;
import com.my.peiyinapp.util.helper.DateUtil;
import com.my.peiyinapp.dialog.PromptDialog;
import com.my.peiyinapp.extract.Extractor;
import com.my.peiyinapp.ui.main.HomeActivity;
import com.my.peiyinapp.ui.tools.AddMediaActivity;
import com.my.utils.strings.StringUtil;
import com.my.peiyinapp.base.ToastUtil;

import common.utils.cache.DataCache;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExtractCopyVideoFragment extends LoadingFragment implements ViewCallbacks {
    @BindView(R.id.m_result_et)
    EditText mResultEt;
    @BindView(R.id.m_add_ll)
    LinearLayout mAddLl;
    @BindView(R.id.m_choice_ll)
    LinearLayout mChoiceLl;
    @BindView(R.id.m_name_tv)
    TextView mNameTv;
    @BindView(R.id.m_time_tv)
    TextView mTimeTv;
    @BindView(R.id.m_tip_tv)
    TextView mTipTv;
    String inputText;
    Extractor extractor;
    /**
     * DataCache key for the history, a JSON array of objects with "link" and "content" fields.
     */
    private String cacheKey = "audioLinkData";
    /**
     * Snapshot of the history, refreshed only by message 1000; saveToCache appends to this
     * snapshot, so a lookup must run before any save.
     */
    String cacheJson = "[]";
    /**
     * Replaced from AppConfig on every save, so the starting value only applies until the first
     * save.
     */
    private static int maxHistorySize = 10;
    /**
     * Handed from the extractor listener to the handler, which shows it on message 2000.
     */
    String extractedContent;
    /**
     * Path of the video being processed; saveToCache uses it as the history key.
     */
    String currentLink;
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Message 1000 carries the picked file's path in obj; links are compared after
            // trimming, so surrounding spaces still give a cache hit.
            if (msg.what == 1000) {
                currentLink = (String) msg.obj;
                cacheJson = (String) DataCache.get(getContext(), cacheKey, "[]");
                try {
                    JSONArray arr = new JSONArray(cacheJson);
                    JSONObject obj = null;
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject item = arr.getJSONObject(i);
                        String link = item.getString("link");
                        if (currentLink.trim().equals(link.trim())) {
                            obj = item;
                            break;
                        }
                    }
                    // On a hit the cached text is shown and no extraction runs.
                    if (null != obj) {
                        mResultEt.setText(obj.getString("content"));
                    } else {
                        checkAndExtract(currentLink);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (msg.what == 2000) {
                mResultEt.setText(extractedContent);
            }
            // Returning false still lets Handler.handleMessage run, which does nothing by default
            // here.
            return false;
        }
    });

    /**
     * Rejects the file if it is missing, larger than the configured size or longer than the
     * configured duration, with a toast for each case. Example: a max duration of 60000 is shown
     * to the user as 60.
     */
    private void checkAndExtract(String currentLink) {
        if (!StorageTasks.exists(currentLink)) {
            showToast("文件不存在，或不支持");
            return;
        }
        long size = StorageTasks.getFileSize(MyApplication.getContext(), currentLink);
        long maxVideoSize = AppConfig.getInstance().getMaxVideoSize();
        if (size > maxVideoSize) {
            showToast("视频大小超过" + FileUtils.getSizeText(maxVideoSize));
            return;
        }
        long duration = MediaUtils.getDuration(currentLink);
        long maxVideoDuration = AppConfig.getInstance().getMaxVideoDuration();
        if (duration > maxVideoDuration) {
            showToast("视频时长超过" + (maxVideoDuration / 1000) + "秒");
            return;
        }
        // Extraction and its progress dialog start only when this check returns false.
        if (!DateUtil.checkPermission(getContext(), this)) {
            showDialog("解析中...");
            extractor.extract(currentLink, true);
        }
    }

    /**
     * Appends the entry, then removes entries from the front while the array is too long. Example:
     * with a limit of 10 and 10 stored entries, the 11th causes one pass that passes the oldest
     * link to StorageTasks.delete and removes it. The same link can be added twice, since nothing
     * checks for an existing entry.
     */
    private void saveToCache(String key, String content) {
        maxHistorySize = AppConfig.getInstance().getMaxHistorySize();
        try {
            JSONArray arr = new JSONArray(cacheJson);
            JSONObject obj = new JSONObject();
            obj.put("link", key);
            obj.put("content", content);
            arr.put(obj);
            while (arr.length() > maxHistorySize) {
                StorageTasks.delete(arr.getJSONObject(0).getString("link"));
                arr.remove(0);
            }
            DataCache.put(getContext(), cacheKey, arr.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initExtractor() {
        // The listener handles result codes 2, 3 and 4 and ignores any other code, apart from
        // closing the dialog.
        extractor = new Extractor(getContext(), new Listener() {
            @Override
            public void onResult(int resultCode, String result) {
                dismissDialog();
                if (resultCode == 2) {
                    if (!TextUtils.isEmpty(result)) {
                        // Removes every bracketed part of one or more characters. Example:
                        // "hi[music] there" becomes "hi there", while "[]" stays.
                        result = result.replaceAll("\\[[^\\]]+\\]", "");
                    }
                    // Keeps a running count of successful extractions under its own cache key.
                    Integer extractionCount = (Integer) DataCache.get(getContext(), "RemoveCopyExtraction", 0);
                    DataCache.put(getContext(), "RemoveCopyExtraction", extractionCount.intValue() + 1);
                    saveToCache(currentLink, result);
                    extractedContent = result;
                    handler.sendEmptyMessage(2000);
                } else if (resultCode == 3 || resultCode == 4) {
                    // For codes 3 and 4 the result string is shown as the error message.
                    showToast(result);
                }
            }
        });
        mTipTv.setText("本工具均可用于【短视频链接/音视频等文件，提取解说旁白】");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_extract_copy_video, null);
        // Registration must come before any picker result is posted, or onRefresh would miss it.
        RxBus.get().register(this);
        ButterKnife.bind(this, view);
        // initExtractor writes to mTipTv, so it must run after ButterKnife.bind.
        initExtractor();
        return view;

    }

    @OnClick({R.id.m_clear_txt_ll, R.id.m_sure_tv, R.id.m_add_ll, R.id.m_choice_ll})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.m_clear_txt_ll:
                mResultEt.setText("");
                break;
            case R.id.m_sure_tv:
                inputText = mResultEt.getText().toString();
                if (StringUtil.isEmpty(inputText)) {
                    ToastUtil.show(getContext(), "无效文案");
                    return;
                }
                // Longer text is cut to its first 20000 characters and still sent on, after a
                // toast.
                if (inputText.length() > 20000) {
                    ToastUtil.show(getContext(), "字数大于20000！");
                    inputText = inputText.substring(0, 20000);
                }
                // Sets index 0 on both the "home_index" and "tts_index" events before HomeActivity
                // opens.
                RefreshEvent refreshEvent = new RefreshEvent("home_index");
                refreshEvent.index = 0;
                RxBus.get().post("refresh", refreshEvent);
                RefreshEvent ttsEvent = new RefreshEvent("tts_index");
                ttsEvent.index = 0;
                RxBus.get().post("refresh", ttsEvent);
                Intent intent = new Intent(getContext(), HomeActivity.class);
                // The text goes through DataCache under "cache", not the Intent; the "txtInput"
                // event tells listeners to read it.
                DataCache.put(getContext(), "cache", inputText);
                RxBus.get().post("refresh", new RefreshEvent("txtInput"));
                startActivity(intent);
                break;
            case R.id.m_add_ll:
            case R.id.m_choice_ll:
                // The prompt dialog shows only when AudioListener reports neither authorized nor
                // granted; otherwise the picker opens in video mode.
                if (!AudioListener.getInstance().isAuthorized() && !AudioListener.getInstance().isGranted()) {
                    new PromptDialog(getContext()).show();
                } else {
                    Intent pickerIntent = new Intent(getContext(), AddMediaActivity.class);
                    pickerIntent.putExtra("type", "video");
                    startActivity(pickerIntent);
                }
                break;
        }
    }

    @Subscribe(tags = {@Tag("refresh")}, thread = EventThread.MAIN_THREAD)
    public void onRefresh(RefreshEvent event) {
        // This fragment also receives its own "refresh" posts, but only "update_audio" events of
        // type "video" change anything here.
        if (event.action.equals("update_audio")) {
            Mp3Info mp3Info = event.getMp3Info();
            if (event.getType().equals("video")) {
                mNameTv.setText(mp3Info.getTitle());
                // The duration is cast to int before formatting.
                mTimeTv.setText("时长：" + TimeUtil.formatDuration((int) mp3Info.getDuration()));
                mChoiceLl.setVisibility(View.VISIBLE);
                mAddLl.setVisibility(View.GONE);
                // The path goes through the handler so the cache lookup runs in handleMessage.
                Message message = new Message();
                message.what = 1000;
                message.obj = mp3Info.getUrl();
                handler.sendMessage(message);
            }
        }
    }



    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This matches the register call in onCreateView.
        RxBus.get().unregister(this);
    }

    @Override
    public void showToast(CharSequence charSequence) {
        // Routes toasts from checkAndExtract and the extractor listener through ToastUtil with
        // this fragment.
        ToastUtil.show(this, charSequence);
    }


}
