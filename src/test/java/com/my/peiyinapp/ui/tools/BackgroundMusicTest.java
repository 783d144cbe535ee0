/*
 * Tests the background-music picker. openMix grants storage access, taps grid position 7 on home,
 * starts the activity that tap requested, and waits until the first tab's list exists. The test
 * subscribes itself to the RxBus "refresh" tag to count "music" events, and reads the selection
 * from the DataCache keys music_name, music_info and music_selected. Each test that registers
 * unregisters in finally, so no later test feeds its counter.
 */
package com.my.peiyinapp.ui.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.my.peiyinapp.AppTest;
import com.my.peiyinapp.R;
import com.my.peiyinapp.base.PlainActivity;
import com.my.peiyinapp.bl.rxbus.RefreshEvent;
import com.my.peiyinapp.common.utils.StoragePaths;
import com.my.peiyinapp.dialog.DownloadDialog;
import com.my.peiyinapp.ui.fragment.OnlineMusicFragment;
import com.my.peiyinapp.ui.main.HomeActivity;
import com.my.peiyinapp.ui.tts.TTsSettingsActivity;
import com.my.peiyinapp.util.helper.DateUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import common.utils.cache.DataCache;

public class BackgroundMusicTest extends AppTest {
    private PlainActivity activity;
    /**
     * Counts "music" actions received while this test is registered. JUnit builds a fresh instance
     * per test, so each count starts at zero.
     */
    private int musicEvents;

    @Subscribe(thread = EventThread.MAIN_THREAD, tags = {@Tag("refresh")})
    public void onRefresh(RefreshEvent event) {
        musicEvents += "music".equals(event.action) ? 1 : 0;
    }

    /** Home → 工具 → 加背景音. */
    private void openMix() throws Exception {
        // Storage access is granted before the home screen starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        HomeActivity home = start(HomeActivity.class);
        ((android.widget.GridView) home.findViewById(R.id.audio_grid)).performItemClick(null, 7, 7);
        // Starts the exact intent the grid tap asked for, so any extras it carries reach the tool.
        activity = start(AudioMixActivity.class, shadowOf(home).getNextStartedActivity());
        loaded();
    }

    private void loaded() throws InterruptedException {
        // A page's list exists only once the pager has created that page's fragment, so list(0) !=
        // null means the first tab is built.
        waitFor(() -> pager().getAdapter() != null && list(0) != null);
    }

    private ViewPager pager() {
        return activity.findViewById(R.id.vp);
    }

    private View page(int index) {
        Fragment music = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Looks up the pager pages by the "android:switcher:<pager id>:<index>" tag that
        // FragmentPagerAdapter gives them. A page not yet created yields null.
        Fragment page = music.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp + ":" + index);
        return page == null ? null : page.getView();
    }

    private ListView list(int index) {
        return page(index) == null ? null : page(index).findViewById(R.id.anchors_list);
    }

    private String row(int position) {
        ListView list = list(pager().getCurrentItem());
        // Builds a fresh row view from the adapter, so the text reflects the adapter's current
        // data rather than an on-screen row.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.m_time_tv)).getText().toString();
    }

    private void tap(int position) throws InterruptedException {
        // Resetting the guard and moving the clock 1100 past it lets every tap pass the quick-tap
        // check.
        DateUtil.isFastClick(0);
        advance(1100);
        list(pager().getCurrentItem()).performItemClick(null, position, position);
        idle();
    }

    private static String cached(String key) {
        return (String) DataCache.get(RuntimeEnvironment.getApplication(), key, "");
    }

    private static boolean selected() {
        return (Boolean) DataCache.get(RuntimeEnvironment.getApplication(), "music_selected", false);
    }

    /** Lets background work and the clock run until the condition holds. */
    private static void runUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Runs at most 1500 rounds, about 30 s of real sleep. The sleep gives worker threads time,
        // and advance runs the main work they post. It returns quietly if the condition never
        // holds, and the caller's asserts then fail.
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            advance(100);
        }
    }

    @Test
    public void categoriesLoadIntoTabsWithTheFreeEntryOnce() throws Exception {
        openMix();
        // Two tabs are expected, the second titled 抒情. The first tab holds two rows, with 免费音乐
        // first.
        assertEquals(2, pager().getAdapter().getCount());
        assertEquals("抒情", pager().getAdapter().getPageTitle(1));
        assertEquals(2, list(0).getAdapter().getCount());
        assertEquals("免费音乐", ((com.my.peiyinapp.bl.bizinterface.model.BgMusics.ItemsBean.ItemBean) list(0).getAdapter().getItem(0)).getName());
        // Switching away and back must not add the free entry a second time, so the count stays 2.
        pager().setCurrentItem(1);
        idle();
        pager().setCurrentItem(0);
        idle();
        assertEquals(2, list(0).getAdapter().getCount());
    }

    @Test
    public void aViewMadeAgainHoldsOnePagePerCategory() throws Exception {
        openMix();
        // Recreating the music fragment's view must still give exactly one page per category.
        remakeView(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container));
        loaded();
        assertEquals(2, pager().getAdapter().getCount());
        assertEquals("抒情", pager().getAdapter().getPageTitle(1));
    }

    @Test
    public void aFailedLoadShowsTheTip() throws Exception {
        // With the server stopped, the category load fails and the activity shows its failure tip.
        server.stop();
        activity = start(AudioMixActivity.class);
        waitFor(() -> activity.findViewById(R.id.fail_tip).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fail_tip).getVisibility());
    }

    @Test
    public void theFreeMusicIsSelectedAtOnce() throws Exception {
        openMix();
        RxBus.get().register(this);
        try {
            // Row 0 is the free music, and one tap selects it. The tap stores its name,
            // "name;path" under music_info and the selected flag, writes diamond.mp3, and posts
            // exactly one music event.
            tap(0);
            advance(1000);
            assertEquals("免费音乐", cached("music_name"));
            assertEquals("免费音乐;" + StoragePaths.getDownloadDir() + "diamond.mp3", cached("music_info"));
            assertTrue(new File(StoragePaths.getDownloadDir() + "diamond.mp3").length() > 0);
            assertTrue(selected());
            assertEquals(1, musicEvents);
        } finally {
            RxBus.get().unregister(this);
        }
    }

    @Test
    public void aSongIsDownloadedThenConvertedAndSelected() throws Exception {
        openMix();
        RxBus.get().register(this);
        try {
            // The first tap on row 1 only downloads, after which the row reads 已下载.
            tap(1);
            waitFor(() -> row(1).contains("已下载"));
            assertTrue(row(1).contains("已下载"));
            File download = new File(StoragePaths.getDownloadDir() + "轻快节奏");
            assertTrue(download.length() > 0);
            // The second tap converts the download into a .mp3 beside it. music_info still points
            // at the download path without the suffix, and only this step posts the music event.
            tap(1);
            File mp3 = new File(download.getPath() + ".mp3");
            runUntil(() -> !cached("music_info").isEmpty());
            assertTrue(mp3.length() > 0);
            assertEquals("轻快节奏;" + download.getPath(), cached("music_info"));
            assertEquals(1, musicEvents);
        } finally {
            RxBus.get().unregister(this);
        }
    }

    @Test
    public void inTheSettingsTheDownloadDialogMarksTheSelection() throws Exception {
        // In the TTS settings a tap goes through the download dialog. The selection flag and one
        // music event arrive once it finishes.
        activity = start(TTsSettingsActivity.class);
        loaded();
        RxBus.get().register(this);
        try {
            tap(0);
            runUntil(() -> musicEvents == 1);
            assertTrue(selected());
            assertEquals(1, musicEvents);
        } finally {
            RxBus.get().unregister(this);
        }
    }

    @Test
    public void inTheSettingsAFailedDownloadSelectsNothing() throws Exception {
        activity = start(TTsSettingsActivity.class);
        loaded();
        // the music can't be written where downloads go: a folder holds its name
        File music = new File(StoragePaths.getDownloadDir() + "diamond.mp3");
        // Both calls must return true, so diamond.mp3 has to exist beforehand and a directory
        // takes its place.
        assertTrue(music.delete() && music.mkdir());
        RxBus.get().register(this);
        try {
            tap(0);
            // Waits until the latest dialog is a DownloadDialog that has closed. By then nothing
            // may be selected and no music event posted.
            runUntil(() -> ShadowDialog.getLatestDialog() instanceof DownloadDialog && !ShadowDialog.getLatestDialog().isShowing());
            assertFalse(selected());
            assertEquals(0, musicEvents);
        } finally {
            RxBus.get().unregister(this);
        }
    }

    @Test
    public void noMusicClearsTheSelectionAndBackReturnsResult1000() throws Exception {
        openMix();
        RxBus.get().register(this);
        try {
            // Presets the flag so that clearing it can be seen.
            DataCache.put(activity, "music_selected", true);
            page(0).findViewById(R.id.m_no_music_tv).performClick();
            idle();
            assertFalse(selected());
            assertEquals("", cached("music_name"));
            assertEquals(1, musicEvents);
        } finally {
            RxBus.get().unregister(this);
        }
        // Back ends the activity with result code 1000.
        activity.findViewById(R.id.back).performClick();
        assertEquals(1000, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
