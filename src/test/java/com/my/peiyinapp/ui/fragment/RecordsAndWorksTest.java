/*
 * Covers the records and works lists on the home screen: local TTS records stored through
 * TTSDataDao, cloud records merged in after sign-in, each row's "more" menu, playback through
 * PlayerService, the paid-record dialog, export with the storage permission, and works kept on the
 * server. record() writes a TTSData row straight into the database, and more() opens a row's menu
 * and picks an item by its index. While a test has registered the instance with RxBus, onMusic
 * collects every event posted under the "music" tag, so the actions sent to the player can be
 * checked. Every test that registers unregisters in a finally block, so events cannot reach the
 * instance after that test ends.
 */
package com.my.peiyinapp.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.my.peiyinapp.AppTest;
import com.my.peiyinapp.R;
import com.my.peiyinapp.bl.bizinterface.HttpClient;
import com.my.peiyinapp.bl.db.TTSData;
import com.my.peiyinapp.bl.db.TTSDataDao;
import com.my.peiyinapp.bl.db.UserManager;
import com.my.peiyinapp.bl.rxbus.MusicPcmEvent;
import com.my.peiyinapp.bl.rxbus.PlayerService;
import com.my.peiyinapp.ui.exportshare.ExportActivity;
import com.my.peiyinapp.ui.main.HomeActivity;
import com.my.peiyinapp.ui.play.PlayActivity2;
import com.my.peiyinapp.ui.tts.MuiltActivity;
import com.my.peiyinapp.ui.works.*;
import com.my.peiyinapp.util.helper.DateUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import common.utils.cache.DataCache;

public class RecordsAndWorksTest extends AppTest {
    private HomeActivity home;
    /**
     * Events are appended in arrival order, so the last element is the most recent action sent to
     * the player.
     */
    private final List<MusicPcmEvent> music = new ArrayList<>();

    @Subscribe(thread = EventThread.MAIN_THREAD, tags = {@Tag("music")})
    public void onMusic(MusicPcmEvent event) {
        music.add(event);
    }

    /**
     * The grant is made on the application's shadow. In the export test, a record saved without
     * this grant does not show in the list until the grant is made and the list is refreshed.
     */
    private static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
    }

    /**
     * textLength is taken from the text itself, so "你好" gives 2. The mp3 URL is the one the
     * playback test registers with ShadowMediaPlayer.
     */
    private static TTSData record(String title, String voice, String text) {
        TTSData data = new TTSData();
        data.title = title;
        data.voiceName = voice;
        data.text = text;
        data.textLength = text.length();
        data.type = 1;
        data.ossMp3Url = "http://127.0.0.1:1/none.mp3";
        TTSDataDao.getInstance(RuntimeEnvironment.getApplication()).save(data);
        return data;
    }

    private ListView records() {
        return home.findViewById(R.id.m_record_lv);
    }

    private View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private Intent started() {
        return shadowOf(home).getNextStartedActivity();
    }

    /** The last control of a plain screen: its button, or its list. */
    private static View lastControl(android.app.Activity screen) {
        // The content view's first child is taken as the screen's root container, and its last
        // child is returned. This only holds for layouts whose final child is the button or list
        // meant.
        android.view.ViewGroup lines = (android.view.ViewGroup) ((android.view.ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        return lines.getChildAt(lines.getChildCount() - 1);
    }

    private int worksOnServer(String userId) throws Exception {
        // This counts the entries in the "data" array of the user's works listing on the server.
        return new JSONObject(HttpClient.read(HttpClient.url("api/works", "userId", userId))).getJSONArray("data").length();
    }

    /**
     * The item index depends on the kind of record. For a local record, 0 renames, 1 edits, 2
     * shares and 3 deletes. For the cloud record below, 3 adds it to the works and 4 deletes it.
     * The idle call lets whatever the menu started run to completion.
     */
    private void more(int position, int item) {
        row(records(), position).findViewById(R.id.m_more_iv).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, item, item);
        idle();
    }

    @Test
    public void signedOutTheListShowsLocalRecordsOrTheEmptyView() {
        grantStorage();
        home = start(HomeActivity.class);
        assertEquals(0, records().getAdapter().getCount());
        assertEquals(View.VISIBLE, home.findViewById(R.id.m_empty_ll).getVisibility());
        // The record is saved after the screen has already loaded, so it only appears once
        // autoRefresh reloads the list.
        record("第一条", "思佳", "你好");
        com.scwang.smartrefresh.layout.SmartRefreshLayout refresh = home.findViewById(R.id.refreshLayout);
        refresh.autoRefresh();
        idle();
        assertEquals(1, records().getAdapter().getCount());
        assertEquals(View.GONE, home.findViewById(R.id.m_empty_ll).getVisibility());
    }

    @Test
    public void signedInTheCloudRecordsAreMergedThenAddedToTheWorksSharedAndDeleted() throws Exception {
        grantStorage();
        signIn(null);
        // The server gives the two cloud records ids 5001 and 5002. Because the local record is
        // then marked with uploadId 5002, the list shows 2 rows rather than 3. After loading, the
        // database row with id 5002 carries the cloud title "无音频", so the cloud data wins the
        // merge.
        HttpClient.read(HttpClient.url("api/records/add", "userId", UserManager.getUser().userId, "title", "云端作品", "audiourl", "http://x/a.mp3"));
        HttpClient.read(HttpClient.url("api/records/add", "userId", UserManager.getUser().userId, "title", "无音频"));
        TTSData local = record("本地", "思佳", "文字");
        local.uploadId = 5002;
        TTSDataDao.getInstance(RuntimeEnvironment.getApplication()).update(local);
        home = start(HomeActivity.class);
        waitFor(() -> records().getAdapter().getCount() == 2);
        TTSData merged = TTSDataDao.getInstance(home).queryById("5001");
        assertEquals("云端作品", merged.title);
        assertEquals("无音频", TTSDataDao.getInstance(home).queryById("5002").title);
        assertEquals(View.VISIBLE, home.findViewById(R.id.m_tip_ll).getVisibility());

        // a cloud record can go to the works, and deleting it deletes the cloud copy too
        more(0, 3);
        Intent add = started();
        assertEquals(AddToWorksActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("5001", add.getStringExtra("workId"));
        // The intent the home screen sent is replayed into a real AddToWorksActivity, and its last
        // control, the confirm button, is pressed. The works list on home then fills from that.
        lastControl(start(AddToWorksActivity.class, add)).performClick();
        ListView works = home.findViewById(R.id.m_works_lv);
        waitFor(() -> works.getAdapter().getCount() == 1);
        assertEquals(1, worksOnServer(UserManager.getUser().userId));

        // sharing a record without an icon goes through 分享 on the remark screen, with its cloud id
        more(0, 2);
        lastControl(start(RemarkActivity.class, started())).performClick();
        idle();
        // The share intent comes wrapped in a chooser, which carries it in EXTRA_INTENT, and its
        // text links to the record by cloud id and author id.
        Intent shared = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains("?workid=5001&authorid=" + UserManager.getUser().userId));
        // The server-side delete happens asynchronously, so the records API is polled until one
        // entry is left. Read errors count as not yet done.
        more(0, 4);
        String userId = UserManager.getUser().userId;
        waitFor(() -> {
            try {
                return new JSONObject(HttpClient.read(HttpClient.url("api/records", "userId", userId))).getJSONArray("data").length() == 1;
            } catch (Exception e) {
                return false;
            }
        });
        assertEquals(1, new JSONObject(HttpClient.read(HttpClient.url("api/records", "userId", userId))).getJSONArray("data").length());
        assertEquals(1, TTSDataDao.getInstance(home).getAll().size());
    }

    @Test
    public void playingAFreeRecordGoesThroughThePlayerService() throws Exception {
        grantStorage();
        record("免费", "思佳", "你好");
        // This registers a 1000 ms clip with no prepare delay for the URL that record() stores.
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource("http://127.0.0.1:1/none.mp3"),
                new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
        home = start(HomeActivity.class);
        // Robolectric only records startService calls and does not run the service, so the service
        // is built and created here so that it exists while the bus events flow. It is destroyed
        // in finally.
        PlayerService service = Robolectric.buildService(PlayerService.class).create().get();
        RxBus.get().register(this);
        try {
            row(records(), 0).findViewById(R.id.m_play_iv).performClick();
            assertEquals(PlayerService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
            // After 500 ms the play action for the record's URL has been posted. One more 1000 ms,
            // the clip's length, brings a play_finish event.
            advance(500);
            assertEquals("play_music_pcm", music.get(music.size() - 1).action);
            assertEquals("http://127.0.0.1:1/none.mp3", music.get(music.size() - 1).url);
            advance(1000);
            assertTrue(music.stream().anyMatch(event -> "play_finish".equals(event.action)));
            // Tapping play again stops the service and posts a pause action.
            row(records(), 0).findViewById(R.id.m_play_iv).performClick();
            idle();
            assertEquals(PlayerService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
            assertEquals("pause_music_pcm", music.get(music.size() - 1).action);
        } finally {
            RxBus.get().unregister(this);
            service.onDestroy();
        }
    }

    @Test
    public void aPricedRecordOffersVipOrThePayCentreAndPlaysOnlyForEnoughCoins() throws Exception {
        grantStorage();
        signIn(null);
        // This record uses a voice that the dialog treats as paid. The first tap shows a dialog
        // whose positive button leads to ChargeActivity.
        record("付费主播", "知琪", "你好");
        home = start(HomeActivity.class);
        waitFor(() -> records().getAdapter().getCount() == 1);
        row(records(), 0).findViewById(R.id.m_play_iv).performClick();
        idle();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(com.my.peiyinapp.ui.usercenter.ChargeActivity.class.getName(), started().getComponent().getClassName());

        // With "pay_center" set, the same positive button leads to PayCenterActivity2 instead of
        // the charge screen.
        DataCache.put(home, "pay_center", true);
        RxBus.get().register(this);
        try {
            row(records(), 0).findViewById(R.id.m_play_iv).performClick();
            idle();
            // too few coins: the dialog hands nothing back, and nothing plays
            assertEquals(View.GONE, ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
            clickDialog(DialogInterface.BUTTON_POSITIVE);
            assertEquals(com.my.peiyinapp.ui.exportshare.PayCenterActivity2.class.getName(), started().getComponent().getClassName());
            advance(500);
            assertTrue(music.isEmpty());

            // coins that cover the price (the test's own grant): 试听 plays the record
            com.google.gson.JsonObject coins = new com.google.gson.JsonObject();
            coins.addProperty("coin", 10);
            // Signing in again with 10 coins makes the neutral button usable, and pressing it
            // posts a play action.
            signIn(coins);
            row(records(), 0).findViewById(R.id.m_play_iv).performClick();
            idle();
            clickDialog(DialogInterface.BUTTON_NEUTRAL);
            advance(500);
            assertEquals("play_music_pcm", music.get(music.size() - 1).action);
        } finally {
            RxBus.get().unregister(this);
        }
    }

    @Test
    public void moreMenuRenamesEditsSharesAndDeletes() throws Exception {
        grantStorage();
        // The first record has two voices joined by ";" and two lines joined by "|&|". The second
        // is saved later and shows at position 0, so the newest record is listed first.
        record("多人", "思佳;知琪", "甲的话|&|乙的话");
        record("旧名字", "思佳", "  要配音的文字 ");
        home = start(HomeActivity.class);
        more(0, 0);
        EditText title = (EditText) ((android.widget.FrameLayout) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.custom)).getChildAt(0);
        title.setText("新名字");
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("新名字", ((TextView) row(records(), 0).findViewById(R.id.m_title_tv)).getText().toString());

        more(0, 1);
        assertEquals(HomeActivity.class.getName(), started().getComponent().getClassName());
        // Editing a single-voice record brings the user back to the home screen with the text
        // trimmed of its surrounding spaces. The multi-voice record at row 1 opens MuiltActivity
        // instead.
        assertEquals("要配音的文字", ((EditText) home.findViewById(R.id.m_input_et)).getText().toString());
        more(1, 1);
        assertEquals(MuiltActivity.class.getName(), started().getComponent().getClassName());

        // For a local record, share first asks for confirmation, and only the positive button
        // opens RemarkActivity with type "share".
        more(0, 2);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        Intent share = started();
        assertEquals(RemarkActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("share", share.getStringExtra("type"));

        // Delete removes the record from both the database and the list, leaving only the
        // multi-voice record.
        more(0, 3);
        assertEquals(1, TTSDataDao.getInstance(home).getAll().size());
        assertEquals(1, records().getAdapter().getCount());
    }

    @Test
    public void exportAsksForStorageThenOpensTheExportScreen() throws Exception {
        record("导出", "思佳", "你好");
        home = start(HomeActivity.class);
        ListView list = records();
        // The record exists but the list stays empty until storage is granted and the list is
        // refreshed.
        assertEquals(0, list.getAdapter().getCount());
        grantStorage();
        ((com.scwang.smartrefresh.layout.SmartRefreshLayout) home.findViewById(R.id.refreshLayout)).autoRefresh();
        idle();
        row(list, 0).findViewById(R.id.m_export_tv).performClick();
        Intent export = started();
        assertEquals(ExportActivity.class.getName(), export.getComponent().getClassName());
        assertEquals("tts", export.getStringExtra("type"));
        assertEquals("导出", ((TTSData) export.getSerializableExtra("data")).title);

        // With storage denied, export shows a dialog and starts nothing. Once "refuse_sdcard" is
        // stored, export only shows a toast pointing to the system settings.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        row(list, 0).findViewById(R.id.m_export_tv).performClick();
        idle();
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(started());
        DataCache.put(home, "refuse_sdcard", true);
        row(list, 0).findViewById(R.id.m_export_tv).performClick();
        assertEquals("请在系统设置中开启读取手机存储权限", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCashRecordQueriesItsOrderBeforeExport() throws Exception {
        grantStorage();
        String userId = signIn(null);
        // This creates a payment order on the server for the user, and the record is marked as a
        // cash record with an order id.
        HttpClient.read(HttpClient.url("api/pay", "userId", userId, "productId", "record"));
        TTSData cash = record("真人", "思佳", "你好");
        cash.isCash = true;
        cash.orderId = "P100001";
        TTSDataDao.getInstance(RuntimeEnvironment.getApplication()).update(cash);
        home = start(HomeActivity.class);
        waitFor(() -> records().getAdapter().getCount() == 1);
        row(records(), 0).findViewById(R.id.m_export_tv).performClick();
        // Export on a cash record first queries its order asynchronously, so the test waits for an
        // activity start instead of reading the intent at once. The data passed on has
        // mp3Purchased false.
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent export = started();
        assertEquals(ExportActivity.class.getName(), export.getComponent().getClassName());
        assertFalse(((TTSData) export.getSerializableExtra("data")).mp3Purchased);
    }

    @Test
    public void tappingARecordOpensThePlayerWithTheList() {
        grantStorage();
        record("一", "思佳", "一");
        record("二", "思佳", "二");
        home = start(HomeActivity.class);
        // The item click comes 600 ms after an isFastClick call.
        DateUtil.isFastClick(0);
        advance(600);
        records().performItemClick(null, 1, 1);
        Intent play = started();
        assertEquals(PlayActivity2.class.getName(), play.getComponent().getClassName());
        // The player receives the tapped position and the whole list of two records, not just the
        // tapped one.
        assertEquals(1, play.getIntExtra("pos", -1));
        assertEquals(2, ((ArrayList<?>) play.getSerializableExtra("data")).size());
    }

    @Test
    public void aRemovedWorksIdIsNotGivenAgain() throws Exception {
        String userId = signIn(null);
        String first = new JSONObject(HttpClient.read(HttpClient.url("api/works/add", "userId", userId, "title", "一"))).getJSONObject("data").getString("id");
        String second = new JSONObject(HttpClient.read(HttpClient.url("api/works/add", "userId", userId, "title", "二"))).getJSONObject("data").getString("id");
        // Removing the first work and then adding the third checks how ids are handed out. If the
        // next id came from the current count, the third would get the second's id, and removing
        // the second would drop both, leaving 0 instead of 1.
        HttpClient.read(HttpClient.url("api/works/remove", "userId", userId, "id", first));
        HttpClient.read(HttpClient.url("api/works/add", "userId", userId, "title", "三"));
        HttpClient.read(HttpClient.url("api/works/remove", "userId", userId, "id", second));
        org.json.JSONArray kept = new JSONObject(HttpClient.read(HttpClient.url("api/works", "userId", userId))).getJSONArray("data");
        assertEquals(1, kept.length());
        assertEquals("三", kept.getJSONObject(0).getString("title"));
    }

    @Test
    public void worksComeFromTheServerAndTheirMenuActs() throws Exception {
        home = start(HomeActivity.class);
        ListView works = home.findViewById(R.id.m_works_lv);
        assertEquals(0, works.getAdapter().getCount());
        // Signed out, the add button shows a dialog instead of opening a screen.
        home.findViewById(R.id.m_add_ll).performClick();
        idle();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // the works are on the server before the app signs in and loads them
        String userId = new JSONObject(HttpClient.read(HttpClient.url("api/login", "deviceId", DateUtil.getDeviceId(home))))
                .getJSONObject("data").getString("userId");
        HttpClient.read(HttpClient.url("api/works/add", "userId", userId, "title", "作品一"));
        HttpClient.read(HttpClient.url("api/works/add", "userId", userId, "title", "作品二"));
        // Both works are on the server before this sign-in, so the sign-in itself loads them.
        signIn(null);
        ((com.scwang.smartrefresh.layout.SmartRefreshLayout) works.getParent()).autoRefresh();
        // the sign-in has shown both works already: the pull's own answer is the one to wait for
        settle();
        assertEquals(2, works.getAdapter().getCount());
        home.findViewById(R.id.m_add_ll).performClick();
        assertEquals("add", started().getStringExtra("type"));
        works.performItemClick(null, 0, 0);
        assertEquals(WorksDetailActivity.class.getName(), started().getComponent().getClassName());

        // In the works menu, item 0 edits (AddWorksActivity with type "change"), item 1 chooses
        // records for the work by its id 5001, and item 2 deletes.
        row(works, 0).findViewById(R.id.m_more_iv).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        Intent edit = started();
        assertEquals(AddWorksActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("change", edit.getStringExtra("type"));
        row(works, 0).findViewById(R.id.m_more_iv).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        Intent choose = started();
        assertEquals(ChoiceWorkActivity.class.getName(), choose.getComponent().getClassName());
        assertEquals("5001", choose.getStringExtra("worksId"));
        row(works, 0).findViewById(R.id.m_more_iv).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 2, 2);
        // The row leaves the list at once, while the server delete is polled until the listing
        // shows one work.
        assertEquals(1, works.getAdapter().getCount());
        waitFor(() -> {
            try {
                return new JSONObject(HttpClient.read(HttpClient.url("api/works", "userId", userId))).getJSONArray("data").length() == 1;
            } catch (Exception e) {
                return false;
            }
        });
        assertEquals(1, worksOnServer(userId));

        // 添加 makes one of the user's records a work
        record("我的录音", "思佳", "你好");
        home.findViewById(R.id.m_add_ll).performClick();
        ((ListView) lastControl(start(AddWorksActivity.class, started()))).performItemClick(null, 0, 0);
        waitFor(() -> works.getAdapter().getCount() == 2
                && "我的录音".equals(((com.my.peiyinapp.bl.bizinterface.model.CloudDetails) works.getAdapter().getItem(1)).title));
        assertEquals(2, works.getAdapter().getCount());
        assertEquals(2, worksOnServer(userId));
    }
}
