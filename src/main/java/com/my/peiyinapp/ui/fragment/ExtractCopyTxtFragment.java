/*
 * Lets the user pick a text or Word document, pulls its text into an editable box, and passes the
 * confirmed text on to the home screen. The fragment subscribes to RxBus "refresh" events while
 * its view exists. An "update_audio" event of type "txt" fills the file card and starts extraction
 * on a TaskExecutor worker. loadText then hands the result back through post. Confirming the text
 * caches it in DataCache under "cache", posts refresh events and opens HomeActivity.
 */
package com.my.peiyinapp.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.my.peiyinapp.R;
import com.my.peiyinapp.bl.bizinterface.model.Mp3Info;
import com.my.peiyinapp.bl.rxbus.RefreshEvent;
import com.my.peiyinapp.action.MainThreadPoster;
import com.my.peiyinapp.base.ToastUtil;
import com.my.peiyinapp.util.task.DocReader;
import com.my.peiyinapp.common.utils.StorageTasks;
import com.my.peiyinapp.util.task.TaskExecutor;
import com.my.peiyinapp.ui.main.HomeActivity;
import com.my.peiyinapp.ui.tools.TextWordActivity;
import com.my.utils.strings.StringUtil;

import common.utils.cache.DataCache;

public class ExtractCopyTxtFragment extends LoadingFragment implements MainThreadPoster {


    @BindView(R.id.m_choice_ll)
    LinearLayout mChoiceLl;
    @BindView(R.id.m_add_ll)
    LinearLayout mAddLl;
    @BindView(R.id.m_name_tv)
    TextView mNameTv;
    @BindView(R.id.m_time_tv)
    TextView mTimeTv;
    @BindView(R.id.m_choice_iv)
    ImageView mChoiceIv;

    /**
     * Text taken from the box on confirm, cut to at most 20000 characters before it is cached.
     */
    String inputText;
    @BindView(R.id.m_result_et)
    EditText mResultEt;

    private void setResultText(String text){
        mResultEt.setText(text);
    }

    /**
     * Runs on a TaskExecutor worker and picks a reader by URL suffix: ".txt" is read as plain
     * text, ".doc" by readDoc, and any other suffix is treated as .docx.
     */
    private void loadText(Mp3Info mp3Info){
        String content;
        if (mp3Info.getUrl().endsWith(".txt")){
            content = StorageTasks.readText(mp3Info.getUrl());
        }else if (mp3Info.getUrl().endsWith(".doc")){
            content = DocReader.readDoc(mp3Info.getUrl());
        }else{
            //.docx
            content = DocReader.readDocx(mp3Info.getUrl());
        }
        // The EditText is updated through post because this method runs off the UI thread, where
        // Android views must not be touched.
        post(()->{
            setResultText(content);
        });

        dismissDialog();
    }



    @OnClick({R.id.m_add_ll, R.id.m_choice_ll, R.id.m_clear_txt_ll, R.id.m_sure_tv})
    public void onClick(View v){
        switch (v.getId()){
            case R.id.m_add_ll:
            // Both the empty add card and the filled file card open TextWordActivity to choose a
            // document.
            case R.id.m_choice_ll:

                startActivity(new Intent(getContext(), TextWordActivity.class));
                break;

            case R.id.m_clear_txt_ll:
                mResultEt.setText("");
                break;

            case R.id.m_sure_tv:
                inputText = mResultEt.getText().toString();
                // Empty input only shows a toast, and no events are posted.
                if (StringUtil.isEmpty(inputText)) {
                    ToastUtil.show(getContext(), "无效文案");
                    return;
                } else {
                    // For example, 25000 characters are cut to the first 20000, a warning is
                    // shown, and the shortened text goes on.
                    if (inputText.length() > 20000) {
                        ToastUtil.show(getContext(), "字数大于20000！");
                        inputText = inputText.substring(0, 20000);
                    }
                }

                //更新主页面
                RefreshEvent refreshEvent = new RefreshEvent("home_index");
                // Both the home and tts screens are told to switch to index 0.
                refreshEvent.index = 0;
                RxBus.get().post("refresh", refreshEvent);

                //更新tts页面
                refreshEvent = new RefreshEvent("tts_index");
                refreshEvent.index = 0;
                RxBus.get().post("refresh", refreshEvent);

                Intent intent = new Intent(getContext(), HomeActivity.class);
                // The text is cached before the "txtInput" event is posted, so a subscriber that
                // reads "cache" on that event finds the new text.
                DataCache.put(getContext(), "cache", inputText);

                refreshEvent = new RefreshEvent("txtInput");
                RxBus.get().post("refresh", refreshEvent);

                startActivity(intent);
                break;

        }

    }

    /**
     * 更新mp3信息
     */
    @Subscribe(tags = {
            @Tag("refresh")
    }, thread = EventThread.MAIN_THREAD)
    public void onRefresh(RefreshEvent refreshEvent){
        // The "refresh" events this fragment posts itself also arrive here, and they are ignored
        // because their action is not "update_audio".
        if (refreshEvent.action.equals("update_audio")){
            Mp3Info mp3Info = refreshEvent.getMp3Info();
            if (refreshEvent.getType().equals("txt")){
                mNameTv.setText(mp3Info.getFileName());
                mTimeTv.setText(mp3Info.getFileSize());
                mChoiceLl.setVisibility(View.VISIBLE);
                mAddLl.setVisibility(View.GONE);

                // Uses the same suffix rule as loadText, so ".doc" and every other non-txt file
                // get the Word icon.
                if (mp3Info.getUrl().endsWith(".txt")){
                    mChoiceIv.setImageResource(R.mipmap.icon_txt);
                }else if (mp3Info.getUrl().endsWith(".doc")){
                    mChoiceIv.setImageResource(R.mipmap.icon_word);
                }else{
                    //.docx
                    mChoiceIv.setImageResource(R.mipmap.icon_word);
                }


                // This dialog stays up until loadText dismisses it after reading the file.
                showDialog("解析中...");
                TaskExecutor.getInstance().execute(()->{
                    loadText(mp3Info);
                });
            }

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_extract_copy_txt, null);
        // Paired with unregister in onDestroyView, so events only arrive while the views exist.
        RxBus.get().register(this);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        RxBus.get().unregister(this);
    }

}
