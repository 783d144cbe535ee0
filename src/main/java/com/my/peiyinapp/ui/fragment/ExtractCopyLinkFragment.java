/*
 * Turns a pasted share link into narration text that the user can edit and then send to the home
 * screen's text input. Tapping extract first looks up the trimmed link in a JSON history cached
 * under "LINK_DATA", and shows the stored content on a hit. On a miss it resolves the link with
 * VideoParser, exports the video to a fixed file to check its size and duration, then hands the
 * URL to Downloader, whose result is saved to history and shown. The parsed flag, shared by the
 * text watcher, the click handler and the parse callbacks, keeps a second parse from starting for
 * unchanged text. Confirming truncates the text, caches it and opens HomeActivity.
 */
package com.my.peiyinapp.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.dmcbig.mediapicker.utils.FileUtils;
import com.hwangjr.rxbus.RxBus;
import com.my.peiyinapp.R;
import com.my.peiyinapp.base.ToastCallback;
import com.my.peiyinapp.bl.bizinterface.VideoParser;
import com.my.peiyinapp.bl.bizinterface.model.VideoParseInfo;
import com.my.peiyinapp.bl.exportshare.BaseShareExportVoiceDataManage;
import com.my.peiyinapp.bl.exportshare.ExportManager;
import com.my.peiyinapp.bl.rxbus.RefreshEvent;
import com.my.peiyinapp.common.callback.DownloadListener;
import com.my.peiyinapp.common.callback.FailureHandler;
import com.my.peiyinapp.common.callback.FfmpegListener;
import com.my.peiyinapp.common.config.AppConfig;
import com.my.peiyinapp.bl.db.UserManager;
import com.my.peiyinapp.common.utils.MediaUtils;
import com.my.peiyinapp.common.utils.StoragePaths;
import com.my.peiyinapp.common.utils.StorageTasks;
import com.my.peiyinapp.dialog.PromptDialog;
import com.my.peiyinapp.download.Downloader;
import com.my.peiyinapp.ui.main.HomeActivity;
import com.my.utils.strings.StringUtil;
import com.my.peiyinapp.base.ToastUtil;
import com.my.peiyinapp.util.helper.DateUtil;

import common.utils.cache.DataCache;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExtractCopyLinkFragment extends LoadingFragment implements ToastCallback {

    @BindView(R.id.m_link_et)
    EditText mLinkEt;

    @BindView(R.id.m_result_et)
    EditText mResultEt;

    @BindView(R.id.m_tip_tv)
    TextView mTipTv;
    /**
     * Link text as typed at the last extract tap, untrimmed; it is the key saveHistory stores
     * beside the downloaded result.
     */
    String lastLink;
    String resultText;
    /**
     * Written by the download callback and read by the handler when message 1000 arrives.
     */
    String parsedText;
    Downloader downloader;
    /**
     * Set while a parse runs or after a history hit; any edit of the link field clears it again.
     */
    boolean parsed = false;
    /**
     * Snapshot of the history taken at each extract tap; saveHistory appends to this snapshot
     * rather than reading storage again.
     */
    private String cacheJson = "[]";
    /**
     * Built with no Looper, so it is tied to the thread that constructs the fragment; message 1000
     * moves the downloaded text onto that thread before it is set on the EditText.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1000) {
                mResultEt.setText(parsedText);
            }

            return false;
        }
    });
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_extract_copy_link, null);
        RxBus.get().register(this);
        ButterKnife.bind(this, view);
        initViews();

        return view;
    }

    private void initViews() {
        // Downloader reports by type: 2 carries the extracted text, 3 and 4 carry a message to
        // toast, and any other type only closes the progress dialog.
        downloader = new Downloader(getContext(), new DownloadListener() {
            @Override
            public void onResult(int type, String data) {
                dismissDialog();
                if(type==2){
                    // Counts successful extractions under "RemoveCopyExtraction", starting from 0
                    // when absent, so a stored 4 becomes 5.
                    Integer useNum = (Integer) DataCache.get(getContext(), "RemoveCopyExtraction", 0);
                    DataCache.put(getContext(), "RemoveCopyExtraction", useNum+1);
                    saveHistory(lastLink,data);
                    parsedText = data;
                    handler.sendEmptyMessage(1000);
                }else if(type==3||type==4){
                    showToast(data);
                }
            }
        });
        mLinkEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit, including the clear button's setText(""), makes the next extract tap
                // eligible for a fresh parse.
                parsed = false;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mTipTv.setText("1.本工具均可用于【短视频链接/音视频等文件，提取解说旁白】\n2.不支持图文链接");
    }


    /**
     * Appends one record and trims from the front until the list fits the limit; with a limit of 3
     * and 3 records stored, the new push gives length 4 and index 0 is dropped. A malformed
     * cacheJson or other JSON error is only printed, leaving the stored history as it was.
     */
    private void saveHistory(String link, String content) {
        AppConfig appConfig = AppConfig.getInstance();
        int maxHistory = appConfig.getMaxHistorySize();
        try {
            JSONArray jsonArray = new JSONArray(cacheJson);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("link", link);
            jsonObject.put("content", content);
            jsonArray.put(jsonObject);
            // 如果超过限制，删除最早的记录
            while (jsonArray.length() > maxHistory) {
                jsonArray.remove(0);
            }
            DataCache.put(getContext(), "LINK_DATA", jsonArray.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showToast(CharSequence text) {
        ToastUtil.show(this, text);
    }

    @OnClick({R.id.m_clear_link_ll, R.id.m_clear_txt_ll, R.id.m_extract_tv, R.id.m_sure_tv})
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.m_clear_link_ll) {
            //清除链接
            parsed = false;
            mLinkEt.setText("");
        } else if (id == R.id.m_clear_txt_ll) {
            //清除文本
            mResultEt.setText("");
        } else if (id == R.id.m_extract_tv) {
            //提取文本
            lastLink = mLinkEt.getText().toString();
            // Reloaded on every tap so both the lookup below and a later saveHistory work from the
            // latest stored history.
            cacheJson = (String) DataCache.get(getContext(), "LINK_DATA", "[]");
            if (StringUtil.isEmpty(lastLink)) {
                ToastUtil.show(getContext(),"请粘贴视频分享链接");
            } else {
                // The prompt dialog is shown and nothing else runs only when the user is neither
                // logged in nor VIP.
                if (!UserManager.getUser().isLogin() && !UserManager.getUser().isVip()) {
                    new PromptDialog(getContext()).show();
                    return;
                }
                try {
                    // 解析cacheJson为JSONArray
                    JSONArray jsonArray = new JSONArray(cacheJson);
                    JSONObject data = null;
                    // 遍历历史记录，检查是否存在相同的链接
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String historyLink = jsonObject.getString("link");
                        if (mLinkEt.getText().toString().trim().equals(historyLink.trim())) {
                            //存在已经处理过的数据，直接返回
                            data = jsonObject;
                            break;
                        }
                    }
                    if (data != null) {
                        //存在，直接显示数据
                        parsed = true;
                        mResultEt.setText(data.getString("content"));
                    } else {
                        // Guards against starting a second parse while one is already under way
                        // for the same text; every end of a parse clears it.
                        if (!parsed) {
                            parsed = true;
                            parseVideoLink();
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (id == R.id.m_sure_tv) {
            //确认文本
            resultText = mResultEt.getText().toString();
            if (StringUtil.isEmpty(resultText)) {
                ToastUtil.show(getContext(),"无效文案");
                return;
            }

            //长度大于20000 提示并截取前部分替换原文
            if (resultText.length() > 20000) {
                ToastUtil.show(getContext(),"字数大于20000！");
                // For example, 25000 characters triggers the toast and only the first 20000 are
                // kept.
                resultText = resultText.substring(0, 20000);
            }

            // Two events go out on the "refresh" tag, home_index and tts_index, each with index 0.
            RefreshEvent event = new RefreshEvent("home_index");
            event.index = 0;
            RxBus.get().post("refresh", event);

            RefreshEvent ttsEvent = new RefreshEvent("tts_index");
            ttsEvent.index = 0;
            RxBus.get().post("refresh", ttsEvent);

            //跳转首页，填充文本
            Intent intent = new Intent(getContext(), HomeActivity.class);
            // The text is cached under "cache" before the txtInput event is posted, so a
            // subscriber reading that key on the event already finds it.
            DataCache.put(getContext(), "cache", resultText);
            RxBus.get().post("refresh", new RefreshEvent("txtInput"));
            startActivity(intent);
        }
    }

    /**
     * Chain: parse response JSON into VideoParseInfo, export its URL to StoragePaths.getDir() plus
     * "extract.mp4", check size then duration, then download the same URL. The progress dialog
     * opened here stays up across these steps until a failure branch or the Downloader listener
     * closes it.
     */
    private void parseVideoLink() {
        // A true result stops before any dialog is shown, clearing parsed so the next tap can try
        // again.
        if (DateUtil.checkPermission(getContext(), this)) {
            parsed = false;
            return;
        }
        showDialog("解析中");
        // 创建VideoParser对象
        VideoParser videoParser = new VideoParser(getContext());
        // 使用parse方法解析链接
        videoParser.parse(mLinkEt.getText().toString(), new FfmpegListener() {
            @Override
            public void onSuccess(String response) {
                // 解析成功，将返回的JSON转为VideoParseInfo
                try {
                    VideoParseInfo videoParseInfo = new Gson().fromJson(response, VideoParseInfo.class);
                    if (videoParseInfo != null) {
                        ExportManager.getInstance().exportVideo(videoParseInfo.getData().getUrl(), StoragePaths.getDir(), "extract" + ".mp4", new BaseShareExportVoiceDataManage.ExportCallback() {
                            @Override
                            public void onSuccess() {
                                // Size is checked before duration, so a file over both limits
                                // reports only the size toast.
                                long fileSize = StorageTasks.getFileSize(getContext(), StoragePaths.getDir() + "extract" + ".mp4");
                                long duration = MediaUtils.getDuration(StoragePaths.getDir() + "extract" + ".mp4");
                                long maxSize = AppConfig.getInstance().getMaxVideoSize();
                                long maxDuration = AppConfig.getInstance().getMaxVideoDuration();
                                if (fileSize > maxSize) {
                                    parsed = false;
                                    dismissDialog();
                                    showToast("视频大小超过" + FileUtils.getSizeText(maxSize));
                                } else if (duration > maxDuration) {
                                    parsed = false;
                                    dismissDialog();
                                    // The limit is divided by 1000 for display, so a limit of
                                    // 60000 reads as "60秒".
                                    showToast("视频时长超过" + maxDuration / 1000 + "秒");
                                } else {
                                    parsed = false;
                                    // parsed is cleared here, before the download completes; the
                                    // dialog remains until onResult dismisses it.
                                    downloader.download(videoParseInfo.getData().getUrl(),false);
                                }
                            }

                            @Override
                            public void onError(String message) {
                                parsed = false;
                                dismissDialog();
                                showToast(message);
                            }
                        });

                    }
                } catch (Exception e) {
                    parsed = false;
                    dismissDialog();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String errorMessage) {
                parsed = false;
                dismissDialog();
                showToast(errorMessage);
            }

            @Override
            public void onFailed(String errorMessage, String errorCode) {
                // Passes both the message and the code to FailureHandler together with this
                // listener.
                FailureHandler.handleFailure(this, errorMessage, errorCode);
            }
        });
    }
}
