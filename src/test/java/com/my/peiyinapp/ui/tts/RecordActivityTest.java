/*
 * Drives the recording screen under Robolectric, with a fake microphone that feeds constant-level
 * blocks. The tests tap the record, confirm, delete and playback controls, then check the
 * chronometer, which buttons are clickable, the numbered segment files in the temp folder, the
 * service started and stopped, and the record stored on save. open() must run before
 * startRecording(), which takes the service intent the activity asked for and builds that service
 * by hand. stopService() destroys it and clears the microphone source after every test. The level
 * field is read by the microphone callback, so changing it between segments changes the samples
 * recorded.
 */
package com.my.peiyinapp.ui.tts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.my.peiyinapp.AppTest;
import com.my.peiyinapp.R;
import com.my.peiyinapp.bl.db.TTSData;
import com.my.peiyinapp.bl.db.TTSDataDao;
import com.my.peiyinapp.bl.db.UserManager;
import com.my.peiyinapp.bl.rxbus.MusicPcmEvent;
import com.my.peiyinapp.bl.rxbus.PlayerService;
import com.my.peiyinapp.bl.rxbus.RecordService;
import com.my.peiyinapp.bl.rxbus.RefreshEvent;
import com.my.peiyinapp.common.utils.StoragePaths;
import com.my.peiyinapp.dialog.NotLoginDialog;
import com.my.peiyinapp.ui.main.HomeActivity;
import com.my.peiyinapp.ui.play.MusicPlayerActivity2;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

public class RecordActivityTest extends AppTest {
    private RecordActivity activity;
    /**
     * Built by hand from the intent the activity started; stays null in tests that never call
     * startRecording.
     */
    private ServiceController<RecordService> service;
    /**
     * Sample value written into every block the fake microphone returns; it is read on each read,
     * so a change applies from the next block.
     */
    private short level = 1000;
    /**
     * Set only while this test object is registered on the bus, which happens around the play tap
     * in aSavedRecordPlaysFromTheRecordsPage.
     */
    private MusicPcmEvent music;

    @Subscribe(thread = EventThread.MAIN_THREAD, tags = {@Tag("music")})
    public void onMusic(MusicPcmEvent event) {
        music = event;
    }

    /** The microphone: a block of the current level every 20 ms. */
    private void microphone() {
        // The source is static shadow state, so it outlives the test until clearSource runs in
        // stopService.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                try {
                    // The sleep paces reads like a device, so the amount recorded follows wall
                    // time: 300 ms of recording gives about 15 blocks.
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    // An interrupted read reports zero samples and writes nothing into the buffer.
                    return 0;
                }
                // Fills only the window the caller asked for, not the whole buffer.
                Arrays.fill(data, offset, offset + size, level);
                return size;
            }
        });
    }

    private void open() throws Exception {
        // Both permissions are granted up front so a tap on record starts recording instead of
        // raising the permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        microphone();
        // Signed in first, since a signed-out tap on record leads to sign-in rather than
        // recording.
        signIn(null);
        activity = start(RecordActivity.class);
        // the host shows the window (Robolectric leaves it gone, and a Chronometer only runs when shown)
        activity.getWindow().getDecorView().dispatchWindowVisibilityChanged(android.view.View.VISIBLE);
    }

    @After
    public void stopService() {
        // Null when the test never reached startRecording.
        if (service != null) {
            service.destroy();
        }
        ShadowAudioRecord.clearSource();
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
        // Idling after the click lets the work it posted run before the caller reads the screen.
        idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps record the first time: the system starts the service the fragment asked for. */
    private void startRecording() throws InterruptedException {
        tap(R.id.record_btn);
        // The activity only asks for the service; the test builds it from that same intent, so it
        // runs with the extras the activity sent.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(RecordService.class.getName(), started.getComponent().getClassName());
        // startCommand with flags 0 and start id 1.
        service = Robolectric.buildService(RecordService.class, started).create().startCommand(0, 1);
        idle();
        // Recording 300 ms leaves segment 0 with sample data past its header before callers check
        // it.
        record(300);
    }

    /** Lets the microphone run for about that long, the clock moving with it. */
    private void record(int millis) throws InterruptedException {
        // millis / 20 steps of 20 ms each: 300 gives 15 steps, and any value under 20 gives none.
        for (int i = 0; i < millis / 20; i++) {
            // The real sleep lets the microphone thread deliver a block while advance moves the
            // scheduler clock the same amount, keeping the chronometer in step with the audio.
            Thread.sleep(20);
            advance(20);
        }
    }

    private File segment(int index) {
        // Segments are numbered from 0, and each resume after a pause opens the next index.
        return new File(StoragePaths.getTempDir() + index + ".pcm");
    }

    /** ✓, then 保存 in the result dialog, then the save dialog's confirm. */
    private void saveThroughTheDialogs() {
        tap(R.id.yes);
        // The result dialog uses its own layout, so its button is found in the dialog window
        // rather than through clickDialog.
        ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.dialog_three_secondBtn).performClick();
        idle();
        // Confirms the save dialog that the previous click opened.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void signedOutTheRecordButtonSignsInFirst() throws Exception {
        // The microphone permission is granted, but no user is signed in.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        activity = start(RecordActivity.class);
        tap(R.id.record_btn);
        // No started service means the tap did not begin recording.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        // Sign-in finishes asynchronously, so the test polls for it.
        waitFor(() -> UserManager.getUser().isLogin());
        assertTrue(UserManager.getUser().isLogin());
    }

    @Test
    public void withoutTheMicrophonePermissionTheUserIsAsked() throws Exception {
        // Only storage is granted, leaving out RECORD_AUDIO.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        signIn(null);
        activity = start(RecordActivity.class);
        tap(R.id.record_btn);
        // Accepting the explanation dialog leads on to the platform's runtime permission request.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void recordingStartsTheTimerAnimationAndWave() throws Exception {
        open();
        startRecording();
        // More than 44 bytes means the segment holds samples beyond the 44-byte header that the
        // merge test strips.
        assertTrue(segment(0).length() > 44);
        // About 300 ms in, the chronometer still reads under ten seconds.
        assertTrue(text(R.id.chronometer).startsWith("00:00:0"));
        assertFalse(activity.findViewById(R.id.yes).isClickable());
        assertTrue(((android.graphics.drawable.AnimationDrawable) ((android.widget.ImageView) activity.findViewById(R.id.record_btn)).getDrawable()).isRunning());
    }

    @Test
    public void pauseAndResumeOpenANewSegmentAndTheTimerGoesOn() throws Exception {
        open();
        startRecording();
        // Two seconds on the clock make the paused time non-zero.
        advance(2000);
        tap(R.id.record_btn);
        // Pausing enables confirm, delete and playback together.
        assertTrue(activity.findViewById(R.id.yes).isClickable());
        assertTrue(activity.findViewById(R.id.no).isClickable());
        assertTrue(activity.findViewById(R.id.bot_layout).isClickable());
        // Comparing the zero-padded, fixed-width strings orders them as times.
        String paused = text(R.id.chronometer);
        tap(R.id.record_btn);
        record(300);
        assertTrue(segment(1).length() > 44);
        // The timer goes on from the paused value instead of restarting at zero.
        assertTrue(text(R.id.chronometer).compareTo(paused) >= 0);
        assertFalse(activity.findViewById(R.id.yes).isClickable());
    }

    @Test
    public void playBackPlaysTheSegmentsAndResetsTheButton() throws Exception {
        open();
        startRecording();
        // Pause, resume for 200 ms and pause again, leaving two segments for playback.
        tap(R.id.record_btn);
        tap(R.id.record_btn);
        record(200);
        tap(R.id.record_btn);
        tap(R.id.bot_layout);
        // Right after playback starts, the button shows the pause label.
        assertEquals(activity.getString(R.string.click_pause), text(R.id.play_btn));
        // The label returns to play once playback runs past the last segment.
        waitFor(() -> activity.getString(R.string.click_play).equals(text(R.id.play_btn)));
        assertEquals(activity.getString(R.string.click_play), text(R.id.play_btn));
    }

    @Test
    public void playBackShowsThatItPlaysAndATapStopsIt() throws Exception {
        open();
        startRecording();
        advance(2000);
        tap(R.id.record_btn);
        // a sound device that takes each block only when let
        java.util.concurrent.Semaphore device = new java.util.concurrent.Semaphore(0);
        Thread[] writer = new Thread[1];
        // Each write parks on the semaphore, holding playback mid-stream; the writing thread is
        // kept so the test can join it later.
        ShadowAudioTrack.OnAudioDataWrittenListener slow = (track, data, format) -> {
            writer[0] = Thread.currentThread();
            device.acquireUninterruptibly();
        };
        ShadowAudioTrack.addAudioDataListener(slow);
        try {
            tap(R.id.bot_layout);
            // A thread queued on the semaphore proves playback has started writing.
            waitFor(device::hasQueuedThreads);
            advance(1000);
            assertEquals(activity.getString(R.string.click_pause), text(R.id.play_btn));
            // One second of clock during playback reads 00:00:01, so the chronometer counts
            // playback time from zero rather than the 2.3 s recorded.
            assertEquals("00:00:01", text(R.id.chronometer));
            // A second tap on the playback area stops it.
            tap(R.id.bot_layout);
        } finally {
            ShadowAudioTrack.removeAudioDataListener(slow);
            // The listener is removed first so later writes don't park, then many permits free the
            // blocked writer even when an assertion above has failed.
            device.release(1000);
        }
        // The bounded join keeps a stuck writer from hanging the test.
        writer[0].join(5000);
        idle();
        // After the stop, a further second leaves the chronometer at 00:00:01 and the label back
        // on play.
        advance(1000);
        assertEquals(activity.getString(R.string.click_play), text(R.id.play_btn));
        assertEquals("00:00:01", text(R.id.chronometer));
    }

    @Test
    public void deleteResetsAndStopsTheService() throws Exception {
        open();
        startRecording();
        tap(R.id.record_btn);
        tap(R.id.no);
        // Confirms the delete prompt.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        Intent stopped;
        // Other services can stop too, so stopped intents are drained until the record service's
        // one appears.
        do {
            stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        } while (!stopped.getComponent().getClassName().equals(RecordService.class.getName()));
        assertFalse(activity.findViewById(R.id.yes).isClickable());
        // Deleting also removes the segment files.
        assertFalse(segment(0).exists());
    }

    @Test
    public void saveMergesTheSegmentsStoresTheRecordAndOpensThePlayer() throws Exception {
        open();
        startRecording();
        tap(R.id.record_btn);
        // The second segment is taken at a different level so the order of the merged bytes can be
        // checked.
        level = 2000;
        tap(R.id.record_btn);
        record(200);
        tap(R.id.record_btn);
        // Both segments are read before saving so they can be compared with the merged file.
        byte[] first = Files.readAllBytes(segment(0).toPath());
        byte[] second = Files.readAllBytes(segment(1).toPath());

        saveThroughTheDialogs();
        // the merge leaves none of its files open
        String folder = new File(StoragePaths.getBasePath()).getCanonicalPath();
        // Each entry under /proc/self/fd links to a file the process holds open, so any link into
        // the app folder fails the check.
        try (java.util.stream.Stream<java.nio.file.Path> open = Files.list(new File("/proc/self/fd").toPath())) {
            assertTrue(open.noneMatch(fd -> {
                try {
                    return Files.readSymbolicLink(fd).toString().startsWith(folder);
                } catch (java.io.IOException e) {
                    // A descriptor that closes between the listing and the read is skipped.
                    return false;
                }
            }));
        }

        TTSData saved = TTSDataDao.getInstance(activity).getAll().get(0);
        byte[] raw = Files.readAllBytes(new File(saved.rawPcmFileName).toPath());
        // The merge drops each segment's 44-byte header: segments of 9644 and 6444 bytes give 9644
        // + 6444 - 88 = 16000 raw bytes.
        assertEquals(first.length + second.length - 88, raw.length);
        // The first segment's samples come first, and the second's follow directly after them.
        assertArrayEquals(Arrays.copyOfRange(first, 44, first.length), Arrays.copyOfRange(raw, 0, first.length - 44));
        assertArrayEquals(Arrays.copyOfRange(second, 44, second.length), Arrays.copyOfRange(raw, first.length - 44, raw.length));
        // Duration is derived from the byte count: 16000 bytes give 16000 * 1000 / 2 / 16000 =
        // 500.
        assertEquals(raw.length * 1000L / 2 / 16000, saved.duration);
        assertEquals(3, saved.type);
        // Saving ends by opening the player.
        assertEquals(MusicPlayerActivity2.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSavedRecordPlaysFromTheRecordsPage() throws Exception {
        open();
        startRecording();
        tap(R.id.record_btn);
        saveThroughTheDialogs();
        HomeActivity home = start(HomeActivity.class);
        android.widget.ListView records = home.findViewById(R.id.m_record_lv);
        // The records list fills asynchronously, so the test waits for the one saved record.
        waitFor(() -> records.getAdapter().getCount() == 1);
        // Registered only around the play tap so onMusic captures the event that the tap causes.
        RxBus.get().register(this);
        try {
            // A fresh row from the adapter supplies the play button for the first record.
            records.getAdapter().getView(0, null, records).findViewById(R.id.m_play_iv).performClick();
            assertEquals(PlayerService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
            // Half a second on the clock lets the player service post its event.
            advance(500);
            // The event names the same raw file that the record stored.
            assertEquals(TTSDataDao.getInstance(home).getAll().get(0).rawPcmFileName, music.rawPcmFileName);
        } finally {
            RxBus.get().unregister(this);
        }
    }

    @Test
    public void settingsKeepsTheFilesAndOpensTheSettings() throws Exception {
        open();
        startRecording();
        tap(R.id.record_btn);
        tap(R.id.yes);
        // The first button of the result dialog leads to the settings screen.
        ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.dialog_three_firstBtn).performClick();
        idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(TTsSettingsActivity.class.getName(), settings.getComponent().getClassName());
        // The files are kept: the record handed over still points to a non-empty raw file.
        assertTrue(new File(((TTSData) settings.getSerializableExtra("data")).rawPcmFileName).length() > 0);
    }

    @Test
    public void stoppingTheSyncOffersToSaveOrResets() throws Exception {
        open();
        startRecording();
        // An event with code 2 while recording shows no NotLoginDialog and leaves confirm
        // disabled.
        RefreshEvent stop = new RefreshEvent("stopSyscIndex");
        stop.code = 2;
        RxBus.get().post("refresh", stop);
        idle();
        assertFalse(ShadowDialog.getLatestDialog() instanceof NotLoginDialog);
        assertFalse(activity.findViewById(R.id.yes).isClickable());

        // The first service is destroyed because startRecording builds a fresh one from the next
        // intent.
        service.destroy();
        startRecording();
        advance(3000);
        // Code -1 shows the NotLoginDialog; its positive button opens the result dialog with the
        // save option and enables confirm.
        stop.code = -1;
        RxBus.get().post("refresh", stop);
        idle();
        assertTrue(ShadowAlertDialog.getLatestDialog() instanceof NotLoginDialog);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertNotNull(ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.dialog_three_secondBtn));
        assertTrue(activity.findViewById(R.id.yes).isClickable());

        // Dismissing the dialog and letting 600 ms pass comes before the same event is posted
        // again.
        ShadowDialog.getLatestDialog().dismiss();
        advance(600);
        RxBus.get().post("refresh", stop);
        idle();
        // This time the negative button resets the screen, leaving confirm disabled.
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(activity.findViewById(R.id.yes).isClickable());
    }
}
