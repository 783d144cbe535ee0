/*
 * Tests the tools tab of the home screen: the looping banner, the audio and video tool grids, the
 * VIP gate on one video tool, the setting that hides a video tool, and the storage permission flow
 * that stands in front of the tools. openHome optionally grants storage before HomeActivity
 * starts, and tap clicks a grid item and lets the resulting work run. currentPage finds the banner
 * page currently shown, so it can be clicked like a user would. A refusal of storage is kept under
 * "refuse_sdcard" in DataCache, which later taps read.
 */
package com.my.peiyinapp.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.widget.GridView;

import androidx.viewpager.widget.ViewPager;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.my.peiyinapp.AppTest;
import com.my.peiyinapp.R;
import com.my.peiyinapp.bl.db.UserManager;
import com.my.peiyinapp.common.config.AppConfig;
import com.my.peiyinapp.ui.main.HomeActivity;
import com.my.peiyinapp.ui.tools.*;
import com.my.peiyinapp.ui.tts.MuiltActivity;
import com.my.peiyinapp.ui.tts.RecordActivity;
import com.my.peiyinapp.ui.usercenter.ChargeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import common.utils.cache.DataCache;

public class ToolsFragmentTest extends AppTest {
    private HomeActivity home;

    private HomeActivity openHome(boolean storage) {
        if (storage) {
            shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        }
        home = start(HomeActivity.class);
        return home;
    }

    private void tap(int gridId, int position) {
        GridView grid = home.findViewById(gridId);
        grid.performItemClick(null, position, position);
        idle();
    }

    private Intent nextStarted() {
        return shadowOf(home).getNextStartedActivity();
    }

    /**
     * ViewPager lays its pages out side by side, so the page on screen is the child whose left
     * edge equals the current scroll X. If no child matches, the test fails.
     */
    private static View currentPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page shown");
    }

    @Test
    public void bannerOpensChargeThenRecordAndLoops() {
        openHome(false);
        ConvenientBanner banner = home.findViewById(R.id.banner);
        ViewPager pager = (ViewPager) banner.getChildAt(0);
        currentPage(pager).performClick();
        Intent charge = nextStarted();
        assertEquals(ChargeActivity.class.getName(), charge.getComponent().getClassName());
        // The first banner image opens ChargeActivity with index 1.
        assertEquals(1, charge.getIntExtra("index", -1));

        // one page back from the first image wraps to the last one
        pager.setCurrentItem(pager.getCurrentItem() - 1, false);
        idle();
        currentPage(pager).performClick();
        assertEquals(RecordActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void audioGridOpensEachTool() {
        openHome(true);
        Class<?>[] expected = {AudioParamActivity.class, AudioVolumeActivity.class, AudioCutActivity.class,
                AudioToneActivity.class, MuiltActivity.class, AudioFormatActivity.class, AudioMergeActivity.class,
                AudioMixActivity.class, AudioExtractActivity.class, AudioSpeedActivity.class};
        GridView grid = home.findViewById(R.id.audio_grid);
        // The grid has exactly 10 tools, and each position opens the activity at the same index of
        // expected.
        assertEquals(10, grid.getAdapter().getCount());
        for (int i = 0; i < expected.length; i++) {
            tap(R.id.audio_grid, i);
            assertEquals(expected[i].getName(), nextStarted().getComponent().getClassName());
        }
    }

    @Test
    public void videoGridOpensToolsAndGatesExtractionOnVip() throws Exception {
        openHome(true);
        tap(R.id.video_grid, 0);
        assertEquals(AudioMd5Activity.class.getName(), nextStarted().getComponent().getClassName());
        tap(R.id.video_grid, 2);
        assertEquals(AudioFaceActivity.class.getName(), nextStarted().getComponent().getClassName());
        tap(R.id.video_grid, 3);
        assertEquals(RemoveWatermarkActivity.class.getName(), nextStarted().getComponent().getClassName());

        // not a member: the VIP dialog, which leads to the charge screen
        tap(R.id.video_grid, 1);
        assertNull(nextStarted());
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(ChargeActivity.class.getName(), nextStarted().getComponent().getClassName());

        // a member (set by the test itself) opens the extraction screen
        UserManager user = new UserManager();
        user.userId = "10001";
        user.save(home);
        AppConfig.getInstance().saveVipInfo(new org.json.JSONObject("{\"memberType\":\"1\"}"));
        tap(R.id.video_grid, 1);
        assertEquals(ExtractCopyActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void watermarkSettingOffDropsTheLastVideoTool() {
        // With "watermark_enabled" set to false before start, the video grid has 3 items, and its
        // third label is the one shown.
        DataCache.put(org.robolectric.RuntimeEnvironment.getApplication(), "watermark_enabled", false);
        openHome(true);
        GridView grid = home.findViewById(R.id.video_grid);
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("三联封面", grid.getAdapter().getItem(2));
    }

    @Test
    public void withoutStorageTheUserIsAskedAndARefusalIsKept() {
        openHome(false);
        // Without storage, a tool tap starts nothing and shows a dialog. Its positive button
        // requests MANAGE_EXTERNAL_STORAGE, which Robolectric records as a REQUEST_PERMISSIONS
        // intent.
        tap(R.id.audio_grid, 0);
        assertNull(nextStarted());
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextStarted().getAction());
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertNotNull(request);
        assertEquals(Manifest.permission.MANAGE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        assertFalse((Boolean) DataCache.get(home, "refuse_sdcard", false));

        // Delivering a denial stores "refuse_sdcard" as true and shows a dialog that opens the
        // app's details page in the system settings.
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        assertTrue((Boolean) DataCache.get(home, "refuse_sdcard", false));
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, nextStarted().getAction());

        // once refused, the video grid only tells where to turn it on
        android.app.Dialog before = ShadowAlertDialog.getLatestDialog();
        tap(R.id.video_grid, 0);
        assertSame(before, ShadowAlertDialog.getLatestDialog());
        assertEquals("请在系统设置中开启读取手机存储权限", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
    }
}
