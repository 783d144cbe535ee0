/*
 * Checks the samples page inside the recording screen. Sample types from the test server become
 * pager tabs and a grid dialog switches between them. Each tab's list rows start and stop
 * playback, a failed load shows a tip, and export needs storage permission before it hands the
 * chosen sample to the export screen. open() registers fake media for the sample and background
 * URLs, starts the activity and waits until the pager and the first tab's list have adapters. The
 * helpers look fragments, lists and rows up afresh on each call, so they see whatever pages exist
 * at that moment.
 */
package com.my.peiyinapp.ui.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.my.peiyinapp.AppTest;
import com.my.peiyinapp.R;
import com.my.peiyinapp.bl.db.TTSData;
import com.my.peiyinapp.common.utils.StoragePaths;
import com.my.peiyinapp.ui.exportshare.ExportActivity;
import com.my.peiyinapp.ui.fragment.SamplesTabFragment;
import com.my.peiyinapp.ui.fragment.TextSamplesFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

public class SamplesTest extends AppTest {
    private RecordActivity activity;
    private View page;

    private void open() throws InterruptedException {
        // MediaInfo(1000, 0) gives each URL a 1000 ms duration and no preparation delay, so the
        // shadow player can prepare both.
        for (String url : new String[]{server.baseUrl() + "files/sample1.mp3", StoragePaths.getBasePath() + "samplebgm.mp3"}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        activity = start(RecordActivity.class);
        page = fragment(TextSamplesFragment.class).getView();
        // Types and samples load asynchronously, so the page is usable only once both adapters are
        // set.
        waitFor(() -> tabs().getAdapter() != null && list(0) != null && list(0).getAdapter() != null);
    }

    private Fragment fragment(Class<?> type) {
        // Matches the exact class only, so subclasses are not found; returns null when no such
        // fragment is attached.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.getClass() == type) {
                return fragment;
            }
        }
        return null;
    }

    private ViewPager tabs() {
        return page.findViewById(R.id.vp);
    }

    private ListView list(int tab) {
        // A ViewPager fragment adapter tags each page android:switcher:<pager id>:<position>, so a
        // tab's fragment is found by that tag.
        Fragment samples = fragment(TextSamplesFragment.class).getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp + ":" + tab);
        // Null until the tab's fragment exists and has a view, which open() polls for.
        return samples == null || samples.getView() == null ? null : samples.getView().findViewById(R.id.text_samples_list);
    }

    private View row(int position) {
        ListView list = list(tabs().getCurrentItem());
        // Builds a fresh row for the current tab from the adapter, so it reflects the state the
        // adapter holds.
        return list.getAdapter().getView(position, null, list);
    }

    private static boolean shown(View row, int id) {
        return row.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void typesLoadIntoTabsAndTheGridSwitchesThem() throws Exception {
        open();
        assertEquals(2, tabs().getAdapter().getCount());
        // The second tab carries the second type's title.
        assertEquals("故事", tabs().getAdapter().getPageTitle(1));
        assertEquals(View.GONE, page.findViewById(R.id.loading_layout).getVisibility());
        page.findViewById(R.id.more).performClick();
        GridView grid = ShadowAlertDialog.getLatestDialog().findViewById(R.id.gview);
        assertEquals(2, grid.getAdapter().getCount());
        // Picking grid item 1 moves the pager to tab 1.
        grid.performItemClick(null, 1, 1);
        idle();
        assertEquals(1, tabs().getCurrentItem());
    }

    @Test
    public void aFailedLoadShowsTheTip() throws Exception {
        // With the server stopped, the type request fails.
        server.stop();
        activity = start(RecordActivity.class);
        View samples = fragment(TextSamplesFragment.class).getView();
        waitFor(() -> samples.findViewById(R.id.fail_tip).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, samples.findViewById(R.id.fail_tip).getVisibility());
    }

    @Test
    public void tappingARowPlaysItAndTappingAgainOrAnotherStopsIt() throws Exception {
        open();
        View first = row(0);
        first.performClick();
        idle();
        // A playing row shows its play indicator and hint; a second tap brings the line back.
        assertTrue(shown(first, R.id.sound_play));
        assertTrue(shown(first, R.id.hint));
        first.performClick();
        idle();
        assertTrue(shown(first, R.id.sound_line));

        first.performClick();
        idle();
        View second = row(1);
        second.performClick();
        idle();
        // Starting another row stops the first.
        assertTrue(shown(first, R.id.sound_line));
        assertTrue(shown(second, R.id.sound_play));
        tabs().setCurrentItem(1);
        idle();
        // Changing tabs stops the playing row.
        assertTrue(!shown(second, R.id.sound_play));
    }

    @Test
    public void exportNeedsStorageAndHandsOnTheSample() throws Exception {
        open();
        row(1).findViewById(R.id.m_export_tv).performClick();
        idle();
        // Without storage permission, the tap shows a dialog instead of exporting.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        // A file with the sample's name is placed in the works folder before the second tap.
        new File(StoragePaths.getBasePath() + "works").mkdirs();
        new File(StoragePaths.getBasePath() + "works/新店开业.mp3").createNewFile();
        row(1).findViewById(R.id.m_export_tv).performClick();
        Intent export = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExportActivity.class.getName(), export.getComponent().getClassName());
        TTSData data = (TTSData) export.getSerializableExtra("data");
        // The export screen receives the sample's record with its id, price and purchased flag.
        assertEquals(40002, data.ID);
        assertEquals(20, data.coins);
        assertTrue(data.mp3Purchased);
    }
}
