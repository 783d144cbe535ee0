/*
 * Runs a voice recorder screen that records in numbered PCM segments. A tap on the record button
 * starts, pauses or resumes recording according to PlayState, and each resume raises loopCount,
 * the index of the newest segment file in the temp directory. Capture runs in RecordService, which
 * this fragment starts and stops. RxBus carries "record" events out and brings "refresh" events
 * and audio data back in. While paused, segments 0 through loopCount can be previewed in order and
 * then kept or deleted. Keeping merges them into one raw file, copies it under a file-time name on
 * a TTSData, and resets the screen.
 */
package com.my.peiyinapp.ui.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.my.peiyinapp.MyApplication;
import com.my.peiyinapp.R;
import com.my.peiyinapp.base.play.AudioPlayer;
import com.my.peiyinapp.bl.db.TTSData;
import com.my.peiyinapp.bl.db.TTSDataDao;
import com.my.peiyinapp.bl.db.UserManager;
import com.my.peiyinapp.bl.rxbus.AudioData;
import com.my.peiyinapp.bl.rxbus.PlayerService;
import com.my.peiyinapp.bl.rxbus.RecordEvent;
import com.my.peiyinapp.bl.rxbus.RecordService;
import com.my.peiyinapp.bl.rxbus.RefreshEvent;
import com.my.peiyinapp.common.core.RecordStore;
import com.my.peiyinapp.common.AudioUtils;
import com.my.peiyinapp.common.config.AppConfig;
import com.my.peiyinapp.common.utils.StoragePaths;
import com.my.peiyinapp.common.utils.StorageTasks;
import com.my.peiyinapp.core.time.TimeUtil;
import com.my.peiyinapp.dialog.DialogHelper;
import com.my.peiyinapp.dialog.NotLoginDialog;
import com.my.peiyinapp.ui.play.MusicPlayerActivity2;
import com.my.peiyinapp.ui.tts.TTsSettingsActivity;
import com.my.peiyinapp.util.helper.DateUtil;
import com.my.peiyinapp.util.helper.PermissionHelper;
import com.my.peiyinapp.util.listener.AcceptCallback;
import com.my.utils.strings.StringUtil;
import com.my.widget.WaveView;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import common.utils.cache.DataCache;

/**
 * Serves as the click listener for the record, yes, no and play-area views, and as the tick
 * listener that stops the chronometer at the recorded length.
 */
public class RecordFragment extends Fragment implements Chronometer.OnChronometerTickListener, View.OnClickListener {
    private Chronometer recordTimer;
    private LinearLayout tipLayout;
    private LinearLayout botLayout;
    private WaveView waveView;
    private ImageView recordBtn;
    private ImageView yesBtn;
    private ImageView noBtn;

    /**
     * Plays on the record button while recording; it is stopped on pause, keep, delete and in
     * stopAll.
     */
    AnimationDrawable recordAnim;
    private ImageView playAnimView;
    private TextView playBtn;

    /**
     * Receives the PCM bytes being played and draws them on the wave view; every player.play call
     * passes it.
     */
    private AudioPlayer.DataCallback dataListener;
    private AudioPlayer player;

    AnimationDrawable playAnim;


    private TTSData ttsData = null;

    /**
     * Index of the newest segment: 0 for the first, raised by one on each resume and set back to 0
     * by resetRecord. Preview and merge both walk segments 0 through this value inclusive.
     */
    private int loopCount = 0;
    /**
     * True only while audio is being captured; the player's onStart callback leaves the
     * chronometer running when it is set.
     */
    private boolean recording = false;

    /**
     * Total milliseconds recorded in finished segments: each pause adds now minus pauseStart. On
     * resume the chronometer base is moved back by this amount so the shown time continues.
     * Example: segments of 5000 and 3000 ms give 8000, so the next resume shows 8 seconds.
     */
    private long pausedDuration = 0L;
    /**
     * elapsedRealtime when the current segment began; set on the first start and on each resume.
     */
    private long pauseStart = 0L;
    /**
     * Chronometer text captured at the last pause; onChronometerTick stops the timer when the text
     * matches it, and resetRecord clears it.
     */
    private String stopTime;

    /**
     * Segment being previewed; message 1 advances it, and it returns to 0 after the last segment
     * or a manual stop.
     */
    private int segmentIndex = 0;

    /**
     * Runs UI work on the looper of the thread that built the fragment. Message 3 begins the first
     * recording after a start_record refresh, 1 moves the preview to the next segment, and 2 adds
     * one sample to the wave view.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                // Reached from onRefresh on start_record, after the start case of startRecording
                // has launched RecordService. Only here does the UI switch to recording: the
                // chronometer restarts from zero, state becomes pause and RecordEvent 1 is posted
                // with loopCount 0.
                case 3:
                    tipLayout.setVisibility(View.GONE);
                    RxBus.get().post("record", new RecordEvent(1, loopCount));
                    pauseStart = SystemClock.elapsedRealtime();
                    long total = (SystemClock.elapsedRealtime() - recordTimer.getBase()) / 1000 / 60;
                    recordTimer.setBase(SystemClock.elapsedRealtime());
                    // The %s is replaced by the chronometer's minutes and seconds, so the text
                    // gains a leading 00 field; that is the "00:00:00" form onRefresh tests for.
                    recordTimer.setFormat("00:%s");
                    recordTimer.start();
                    state = PlayState.pause;
                    recordBtn.setImageDrawable(recordAnim);
                    recordAnim.start();
                    recording = true;
                    break;
                case 1:
                    // Example with loopCount 1: the end of 0.pcm raises the index to 1 and plays
                    // 1.pcm. The end of 1.pcm raises it to 2, past loopCount, so the index returns
                    // to 0, the idle icon is shown and the timer stops.
                    segmentIndex++;
                    if (segmentIndex <= loopCount) {
                        player.play(StoragePaths.getTempDir() + segmentIndex + ".pcm", dataListener);
                    } else {
                        segmentIndex = 0;
                        playAnimView.setImageResource(R.drawable.voice2);
                        playBtn.setText(R.string.click_play);
                        recordTimer.stop();
                    }
                    break;
                case 2:
                    // The obj must be a boxed Short; any other type throws on this cast.
                    short maxValue = (short) message.obj;
                    waveView.addValue(maxValue);
                    break;
            }
            return false;
        }
    });

    /**
     * Copies the merged temp raw file to basePath + filetime + "raw.pcm", then stores that path
     * and a duration on ttsData and deletes the temp file. It must run after mergeSegments, which
     * writes that temp file. With no ttsData nothing happens, and a missing temp file is skipped.
     * A failed copy is printed and leaves the fields unset and the temp file in place.
     */
    public void saveAudioFiles() {
        if (ttsData == null) return;
        String savePath = String.format("%s%sraw.pcm", StoragePaths.getBasePath(), ttsData.filetime);
        String tempPcmPath = getRawPath();
        if (StorageTasks.exists(tempPcmPath)) {
            File tempFile = new File(tempPcmPath);
            File saveFile = new File(savePath);
            try {
                StorageTasks.copyFile(tempFile, saveFile);
                ttsData.rawPcmFileName = savePath;
                // The duration comes from the byte length of the saved copy, because the temp file
                // is deleted on the next line.
                ttsData.duration = AudioUtils.calcDuration(new File(savePath).length(), 16, 16000);
                tempFile.delete();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // The mix file is copied only when mixing is enabled in AppConfig. Its temp file is not
        // deleted, and only mixPcmFileName is set.
        if (AppConfig.getInstance(getActivity()).isMixEnabled()) {
            savePath = String.format("%s%smix.pcm", StoragePaths.getBasePath(), ttsData.filetime);
            tempPcmPath = getMixPath();
            if (StorageTasks.exists(tempPcmPath)) {
                File tempFile = new File(tempPcmPath);
                File saveFile = new File(savePath);
                try {
                    StorageTasks.copyFile(tempFile, saveFile);
                    ttsData.mixPcmFileName = savePath;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Inflates without a parent, binds ButterKnife and registers with RxBus; onDestroyView
     * releases that registration.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_record, null);
        ButterKnife.bind(this, rootView);
        RxBus.get().register(this);
        initViews(rootView);
        return rootView;
    }

    /**
     * Wires every view and sets the idle state. Yes, no and the play area stay unclickable until
     * the first pause, the temp directory is prepared with StorageTasks.init, and state starts as
     * start. It also builds the player and the data listener.
     */
    private void initViews(View rootView) {
        //init timer view config
        recordTimer = (Chronometer) rootView.findViewById(R.id.chronometer);
        recordTimer.setOnChronometerTickListener(this);
        // With the base set to now, the chronometer reads zero until a recording or a preview
        // starts it.
        recordTimer.setBase(SystemClock.elapsedRealtime());
        tipLayout = (LinearLayout) rootView.findViewById(R.id.m_tip_ll);
        botLayout = (LinearLayout) rootView.findViewById(R.id.bot_layout);
        botLayout.setOnClickListener(this);
        waveView = (WaveView) rootView.findViewById(R.id.wave_view);
        recordBtn = (ImageView) rootView.findViewById(R.id.record_btn);
        recordBtn.setOnClickListener(this);
        yesBtn = (ImageView) rootView.findViewById(R.id.yes);
        yesBtn.setOnClickListener(this);
        yesBtn.setClickable(false);
        noBtn = (ImageView) rootView.findViewById(R.id.no);
        noBtn.setOnClickListener(this);
        botLayout.setClickable(false);
        noBtn.setClickable(false);
        recordAnim = (AnimationDrawable) getResources().getDrawable(R.drawable.record_anim);

        StorageTasks.init(StoragePaths.getTempDir());
        state = PlayState.start;

        playAnim = (AnimationDrawable) getResources().getDrawable(R.drawable.tts_play_anim);
        playAnimView = (ImageView) rootView.findViewById(R.id.play_anim);
        playBtn = (TextView) rootView.findViewById(R.id.play_btn);
        playBtn.setText(R.string.click_play);
        // Callback work that touches views is moved to the UI thread, through runOnUiThread or the
        // handler.
        player = new AudioPlayer(new AudioPlayer.PlayCallback() {
            @Override
            public void onStart() {
                // Like onData, a stop that ends after the fragment is detached touches no views.
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        playAnimView.setImageResource(R.drawable.voice2);
                        playBtn.setText(R.string.click_play);
                        // While recording, the chronometer shows recorded time and must keep
                        // running.
                        if (!recording) {
                            recordTimer.stop();
                        }
                    }
                });
            }

            @Override
            public void onSegmentEnd() {
                // The next segment is chosen and started through message 1, on the handler's
                // thread.
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onPlayComplete() {

            }

            @Override
            public void onError(String msg) {

            }
        });

        dataListener = new AudioPlayer.DataCallback() {
            @Override
            public void onData(final byte[] bytesData) {
                // Nothing is drawn once detached, since getActivity() is then null.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Reads little-endian 16-bit samples and takes one every 120 bytes,
                            // that is every 60th sample; the bound length - 1 keeps i + 1 inside
                            // the array. Example: bytes 0x34 then 0x12 give 0x34 + 0x1200 =
                            // 0x1234. Masking the low byte with 0xff turns -1 into 255, so it
                            // cannot spread sign bits into the high byte.
                            for (int i = 0; i < bytesData.length - 1; i = i + 120) {
                                int first = bytesData[i];
                                int second = bytesData[i + 1];
                                first = first & 0xff;
                                second = (second << 8) & 0xff00;
                                short g = (short) (first + second);
                                waveView.addValue(g);
                            }
                        }
                    });
                }
            }
        };


    }

    /**
     * Each value selects what the next record-button tap does in startRecording. start: nothing is
     * recorded, so a tap begins a new recording. pause: recording is running, so a tap pauses it.
     * resume: recording is paused, so a tap records a new segment.
     */
    private enum PlayState {
        start,
        resume,
        pause
    }

    /**
     * Set to start in initViews and resetRecord, then changed by handler message 3, startRecording
     * and confirmSave.
     */
    private PlayState state;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.record_btn:
                // Storage access is checked first. Without it, the tap only asks for permission
                // or, after an earlier refusal, shows a message; nothing is recorded.
                if (!DateUtil.hasPermission(getActivity(), Manifest.permission.MANAGE_EXTERNAL_STORAGE)) {
                    // The refuse_sdcard flag in DataCache picks between the
                    // explanation-and-request path and a plain message.
                    if (!(Boolean) DataCache.get(getActivity(), "refuse_sdcard", false)) {
                        DateUtil.requestPermission(getActivity(), new AcceptCallback() {
                            @Override
                            public void onAccept() {
                                PermissionHelper.requestPermission(getActivity(), Manifest.permission.MANAGE_EXTERNAL_STORAGE, "refuse_sdcard", new AcceptCallback() {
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
                    return;
                }
                // Once access exists, the stored refusal is cleared and record_status code 1 is
                // announced, before startRecording runs its own checks.
                DataCache.put(getActivity(), "refuse_sdcard", false);
                RefreshEvent event = new RefreshEvent("record_status");
                event.code = 1;
                RxBus.get().post("refresh", event);
                startRecording();
                break;
            case R.id.yes:
                // Keep opens the save-options dialog.
                if (recordAnim != null)
                    recordAnim.stop();
                showResultDialog();
                break;
            // Delete asks for confirmation; only the positive button calls resetRecord, which
            // returns everything to the start state.
            case R.id.no:
                if (recordAnim != null)
                    recordAnim.stop();
                new AlertDialog.Builder(getActivity()).
                        setTitle("是否要删除此条录音？").
                        setNegativeButton(R.string.no,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                }).
                        setPositiveButton(R.string.yes,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        resetRecord();
                                    }
                                }).create().show();
                break;
            // Toggles the preview; the area is clickable only while paused. A tap either stops
            // playback and rewinds to segment 0, or plays from segmentIndex with the chronometer
            // counting from zero.
            case R.id.bot_layout:
                if (player.isPlaying()) {
                    if (player != null) {
                        player.stop();
                    }

                    if (playAnim != null) {
                        playAnim.stop();
                    }
                    playAnimView.setImageResource(R.drawable.voice2);
                    playBtn.setText(R.string.click_play);
                    segmentIndex = 0;
                } else {
                    // Preview timing starts at zero, and onChronometerTick stops it when the text
                    // reaches stopTime.
                    recordTimer.setBase(SystemClock.elapsedRealtime());
                    recordTimer.start();
                    playAnimView.setImageDrawable(playAnim);
                    playAnim.start();
                    playAnimView.setVisibility(View.VISIBLE);
                    playBtn.setText(R.string.click_pause);
                    botLayout.setBackgroundResource(R.drawable.tts_play_btn_bg);
                    player.play(StoragePaths.getTempDir() + segmentIndex + ".pcm", dataListener);
                }
                break;
        }
    }

    /**
     * Requires login and the record permission, stops any playback service, then acts on state. A
     * normal sequence: start launches RecordService; message 3 switches to pause; a tap in pause
     * stops the timer and enables keep, delete and preview; a tap in resume raises loopCount and
     * continues the timer from the recorded total.
     */
    private void startRecording() {
        if (!UserManager.getUserInfo(getActivity()).isLogin()) {
            DateUtil.showLogin(getActivity());
            return;
        }

        if (!DateUtil.hasPermission(getActivity(), Manifest.permission.RECORD_AUDIO)) {
            // As with storage, refuse_record decides between a permission request and a plain
            // message.
            if (!(Boolean) DataCache.get(getActivity(), "refuse_record", false)){
                DateUtil.requestPermission(getActivity(), new AcceptCallback() {
                    @Override
                    public void onAccept() {
                        PermissionHelper.requestPermission(getActivity(), Manifest.permission.RECORD_AUDIO, "refuse_record", new AcceptCallback() {
                            @Override
                            public void onAccept() {

                            }
                        });

                    }
                });

            }else{
                PermissionHelper.showMessage(getActivity(), "录音权限");
            }
            return;
        }
        DataCache.put(getActivity(),"refuse_record", false);

        // Clears the cached loop_index, tells listeners to stop playback and stops PlayerService,
        // so nothing plays while recording.
        DataCache.remove(MyApplication.getContext(), "loop_index");
        RxBus.get().post("refresh", new RefreshEvent("stop_play"));
        Intent playerIntent = new Intent(getActivity(), PlayerService.class);
        getActivity().stopService(playerIntent);
        switch (state) {
            case start: {
                // The start case only prepares storage and launches RecordService; the UI switch
                // waits for handler message 3.
                StorageTasks.createDir(StoragePaths.getTempDir());
                StorageTasks.startRecord(getRawPath());
                Intent intent = new Intent(getActivity(), RecordService.class);
                getActivity().startService(intent);
                break;
            }
            case resume: {
                recording = true;
                // A preview running while paused is stopped first, and its icon and segment index
                // are reset.
                if (player != null && player.isPlaying()) {
                    if (player != null) {
                        player.stop();
                    }

                    if (playAnim != null) {
                        playAnim.stop();
                    }
                    playAnimView.setImageResource(R.drawable.voice2);
                    playBtn.setText(R.string.click_play);
                    segmentIndex = 0;
                }

                if (recordAnim != null) {
                    recordAnim.stop();
                }

                // loopCount rises before RecordEvent 2 is posted, so the event carries the new
                // segment's index. pauseStart is taken before the timer base is set.
                loopCount += 1;
                pauseStart = SystemClock.elapsedRealtime();
                state = PlayState.pause;
                // Example: after 8000 ms recorded, the base becomes now - 8000, so the chronometer
                // resumes at 8 seconds.
                recordTimer.setBase(SystemClock.elapsedRealtime() - pausedDuration);
                recordTimer.start();
                recordBtn.setImageDrawable(recordAnim);
                recordAnim.start();
                RxBus.get().post("record", new RecordEvent(2, loopCount));
                botLayout.setClickable(false);
                botLayout.setBackgroundResource(R.drawable.gray_play_btn_bg);
                yesBtn.setImageResource(R.drawable.icon_yes);
                yesBtn.setClickable(false);
                noBtn.setImageResource(R.drawable.icon_no);
                noBtn.setClickable(false);
                break;
            }
            case pause: {
                if (recordAnim != null)
                    recordAnim.stop();
                // The finished segment's length is added before state changes, so the next resume
                // can offset the timer by it.
                pausedDuration += (SystemClock.elapsedRealtime() - pauseStart);
                yesBtn.setImageResource(R.drawable.icon_yes_select);
                yesBtn.setClickable(true);
                noBtn.setImageResource(R.drawable.icon_no_select);
                botLayout.setBackgroundResource(R.drawable.tts_play_btn_bg);
                botLayout.setClickable(true);
                noBtn.setClickable(true);
                state = PlayState.resume;
                recordBtn.setImageResource(R.drawable.record_pause);
                recordTimer.stop();
                RxBus.get().post("record", new RecordEvent(3, loopCount));
                recording = false;
                // Captured after stop(), so it holds the final recorded time that bounds preview
                // timing.
                stopTime = recordTimer.getText().toString();
                break;
            }
        }
    }


    /**
     * Called from onRefresh to end a recording that has time on the clock. It puts the UI into the
     * paused state and asks whether to keep the recording. A second call within 500 ms is ignored
     * through DateUtil.isFastClick. Confirm opens the save-options dialog; cancel posts
     * record_index and resets everything.
     */
    private void confirmSave() {
        if (DateUtil.isFastClick(500)) {
            return;
        }
        state = PlayState.resume;
        // pauseStart still holds the start of the segment that stopAll ended, so its length is
        // added just as at a normal pause.
        pausedDuration += (SystemClock.elapsedRealtime() - pauseStart);
        yesBtn.setImageResource(R.drawable.icon_yes_select);
        yesBtn.setClickable(true);
        noBtn.setImageResource(R.drawable.icon_no_select);
        noBtn.setClickable(true);
        botLayout.setBackgroundResource(R.drawable.tts_play_btn_bg);
        botLayout.setClickable(true);
        recordBtn.setImageResource(R.drawable.record_pause);
        final NotLoginDialog dialog = new NotLoginDialog(getActivity(), "", "是否保存此条录音", "是", "否");
        dialog.setListener(new NotLoginDialog.Listener() {
            @Override
            public void onConfirm() {
                showResultDialog();
                dialog.dismiss();
            }

            @Override
            public void onCancel() {
                RxBus.get().post("refresh", new RefreshEvent("record_index"));
                resetRecord();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Returns fields and views to the start state, reinitializes the temp directory, posts
     * record_status code 0 and stops RecordService. Callers that keep a recording must merge and
     * save first, because this sets loopCount to 0 and reinitializes the directory that holds the
     * segments.
     */
    private void resetRecord() {
        recordTimer.setBase(SystemClock.elapsedRealtime());
        StorageTasks.init(StoragePaths.getTempDir());
        stopTime = null;
        pausedDuration = 0L;
        state = PlayState.start;
        yesBtn.setImageResource(R.drawable.icon_yes);
        yesBtn.setClickable(false);
        noBtn.setImageResource(R.drawable.icon_no);
        noBtn.setClickable(false);
        botLayout.setClickable(false);
        loopCount = 0;
        botLayout.setBackgroundResource(R.drawable.gray_play_btn_bg);
        recordBtn.setImageResource(R.drawable.record);
        RefreshEvent event = new RefreshEvent("record_status");
        event.code = 0;
        RxBus.get().post("refresh", event);
        Intent intent = new Intent(getActivity(), RecordService.class);
        getActivity().stopService(intent);
    }

    /**
     * Acts only once a pause has set stopTime. Any tick whose text equals it stops the
     * chronometer, so a preview's clock halts at the recorded length.
     */
    @Override
    public void onChronometerTick(Chronometer chronometer) {
        String time = chronometer.getText().toString();
        if (stopTime != null) {
            if (time.equals(stopTime)) {
                chronometer.stop();
            }
        }
    }


    /**
     * Appends the body of each segment, 0.pcm through loopCount.pcm in index order, to the temp
     * raw file at getRawPath(), which saveAudioFiles then copies. Example: loopCount 1 copies
     * 0.pcm then 1.pcm, each without its first 44 bytes, and deletes both. Errors are only
     * printed.
     */
    private void mergeSegments() {
        String dir = StoragePaths.getTempDir();
        String destPath = getRawPath();
        try (RandomAccessFile dest = new RandomAccessFile(destPath, "rw")) {
            byte[] buffer = new byte[5 * 1024];
            int read;
            // The bound is inclusive because loopCount is the index of the last segment. A missing
            // segment file throws, which stops the merge at that point. Each segment is deleted
            // only after it has been copied; every file is closed, on an error too.
            for (int i = 0; i <= loopCount; i++) {
                String srcPath = String.format("%s%d.pcm", dir, i);
                try (RandomAccessFile src = new RandomAccessFile(srcPath, "r")) {
                    // skip the 44-byte header of each segment
                    src.seek(44);
                    while ((read = src.read(buffer)) != -1) {
                        dest.write(buffer, 0, read);
                    }
                }
                StorageTasks.delete(srcPath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a full-screen dialog with three choices. The third only closes it. The second builds a
     * TTSData, stops everything and opens a naming dialog whose save merges, stores and opens
     * MusicPlayerActivity2. The first builds a similar TTSData, merges and saves at once and opens
     * TTsSettingsActivity.
     */
    private void showResultDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.DialogStyle).create();
        // show() comes first; the size and the content layout are applied to the window after it.
        dialog.show();
        Window window = dialog.getWindow();
        int[] screenSize = AudioUtils.getScreenSize(getActivity());
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = screenSize[0];
        layoutParams.height = screenSize[1];
        window.setAttributes(layoutParams);
        window.setContentView(R.layout.dialog_record_save_dialog);
        window.findViewById(R.id.dialog_three_thirdBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        window.findViewById(R.id.dialog_three_secondBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (recordAnim != null) {
                    recordAnim.stop();
                }
                // The record is built from the current time and inserted into RecordStore now,
                // then again after saving.
                ttsData = new TTSData();
                ttsData.time = TimeUtil.getTime();
                ttsData.filetime = TimeUtil.getFileTime();
                ttsData.title = "" + StringUtil.formatTime(ttsData.time);
                ttsData.desc = getString(R.string.app_name) + "-专业配音服务软件";
                ttsData.text = "";
                RecordStore.getInstance().insert(ttsData);
                // The user's voiceName is used unless it is empty or the literal "null"; otherwise
                // defaultVoice is used. If both are empty, the field stays unset.
                if (StringUtil.isNotEmpty(UserManager.getUserInfo(getActivity()).voiceName) && !UserManager.getUserInfo(getActivity()).voiceName.equals("null")) {
                    ttsData.voiceName = UserManager.getUserInfo(getActivity()).voiceName;
                } else if (StringUtil.isNotEmpty(UserManager.getUserInfo(getActivity()).defaultVoice)) {
                    ttsData.voiceName = UserManager.getUserInfo(getActivity()).defaultVoice;
                }
                ttsData.type = 3;
                // Recording and preview are stopped before the naming dialog opens.
                stopAll();
                DialogHelper.show(getActivity(), ttsData, new DialogHelper.OnSaveListener() {
                    @Override
                    public void onSave() {
                        // Merge must come before saveAudioFiles, which copies the merged file, and
                        // both must come before resetRecord, which drops loopCount to 0.
                        mergeSegments();
                        saveAudioFiles();
                        RecordStore.getInstance().insert(ttsData);
                        TTSDataDao.getInstance(getActivity()).save(ttsData);
                        // These fields are cleared after the DAO save and before ttsData is passed
                        // to MusicPlayerActivity2.
                        ttsData.bgMusicName = "";
                        ttsData.mixPcmFileName = "";
                        ttsData.voiceName = "";
                        RxBus.get().post("refresh", new RefreshEvent("save_file"));
                        resetRecord();
                        dialog.dismiss();
                        MusicPlayerActivity2.start(getActivity(), ttsData);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            }
        });
        window.findViewById(R.id.dialog_three_firstBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ttsData = new TTSData();
                ttsData.text = "";
                ttsData.type = 3;
                ttsData.time = TimeUtil.getTime();
                ttsData.filetime = TimeUtil.getFileTime();
                RecordStore.getInstance().insert(ttsData);
                ttsData.title = "" + StringUtil.formatTime(ttsData.time);
                ttsData.desc = getString(R.string.app_name) + "-专业配音服务软件";
                ttsData.type = 3;
                // Unlike the second button, the last branch falls back to voiceName as it stands.
                if (StringUtil.isNotEmpty(UserManager.getUserInfo(getActivity()).voiceName) && !UserManager.getUserInfo(getActivity()).voiceName.equals("null")) {
                    ttsData.voiceName = UserManager.getUserInfo(getActivity()).voiceName;
                } else if (StringUtil.isNotEmpty(UserManager.getUserInfo(getActivity()).defaultVoice)) {
                    ttsData.voiceName = UserManager.getUserInfo(getActivity()).defaultVoice;
                } else {
                    ttsData.voiceName = UserManager.getUserInfo(getActivity()).voiceName;
                }
                // The same order holds: merge, save the files, then reset.
                mergeSegments();
                saveAudioFiles();
                stopAll();
                resetRecord();
                dialog.dismiss();
                TTsSettingsActivity.start(getActivity(), ttsData);
            }
        });
    }

    /**
     * Halts the preview, the animation and the chronometer, and posts RecordEvent 3. It leaves
     * state and the buttons untouched, so callers update those themselves.
     */
    private void stopAll() {
        if (player.isPlaying()) {
            player.stop();
        }
        if (recordAnim != null) {
            recordAnim.stop();
        }
        if (recordTimer != null)
            recordTimer.stop();

        RxBus.get().post("record", new RecordEvent(3, loopCount));
        recording = false;
    }

    /**
     * Draws every 60th sample of each captured buffer on the wave view; delivery is on the main
     * thread.
     */
    @Subscribe(
            tags = {@Tag("record")},
            thread = EventThread.MAIN_THREAD
    )
    public void onRecordData(AudioData audioData) {
        short[] data = audioData.getShorts();
        for (int i = 0; i < audioData.getLength(); i += 60) {
            waveView.addValue(data[i]);
        }
    }

    /**
     * On stopSyscIndex with code 2 or -1, stops everything, then resets if nothing is recorded or
     * asks whether to save. For that action synthesizer.pcm in the temp directory is deleted
     * whatever the code. start_record triggers handler message 3, and other actions are ignored.
     */
    @Subscribe(
            tags = {@Tag("refresh")},
            thread = EventThread.MAIN_THREAD
    )
    public void onRefresh(RefreshEvent event) {
        String action = event.action;
        if (action.equals("stopSyscIndex")) {
            //关闭同步
            int code = event.code;
            if (code == 2 || code == -1) {
                stopAll();
                String time = recordTimer.getText().toString();
                // A clock still showing 00:00:00 counts as an empty recording and is reset without
                // asking.
                if ("00:00:00".equals(time)) {
                    resetRecord();
                } else {
                    confirmSave();
                }
            }
            File file = new File(StoragePaths.getTempDir() + "synthesizer.pcm");
            if (file.exists()) {
                file.delete();
            }

        } else if (action.equals("start_record")) {
            handler.sendEmptyMessage(3);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A preview still playing is stopped, and pending messages are dropped so no handler case
        // touches views after they are destroyed. The RxBus registration from onCreateView is also
        // released.
        player.stop();
        handler.removeCallbacksAndMessages(null);
        RxBus.get().unregister(this);
    }

    /**
     * Fixed temp path of the mix file, which saveAudioFiles copies when mixing is enabled.
     */
    public String getMixPath() {
        return StoragePaths.getBasePath() + "mix.pcm";
    }

    /**
     * Fixed temp path that mergeSegments writes, that saveAudioFiles copies and then deletes, and
     * that the start case hands to StorageTasks.startRecord.
     */
    public String getRawPath() {
        return StoragePaths.getBasePath() + "raw.pcm";
    }
}
