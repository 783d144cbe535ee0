/*
 * Drives the human-voice sample list on the home screen and the orders screen under Robolectric,
 * against the test server and helpers inherited from AppTest. The sample tests clear the in-memory
 * sample details in the RealAnchorManager singleton, start HomeActivity and wait for three rows.
 * They then click row views or list items and check the intents that follow. player() reads the
 * private MediaPlayer out of the AliyunPlayerManager singleton by reflection, so playback state
 * can be checked directly. The order tests add orders through the server API first, then make the
 * screen reload by signing in, by a pull gesture or by an RxBus refresh event.
 */
package com.my.peiyinapp.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.hwangjr.rxbus.RxBus;
import com.my.peiyinapp.AppTest;
import com.my.peiyinapp.R;
import com.my.peiyinapp.bl.bizinterface.HttpClient;
import com.my.peiyinapp.bl.bizinterface.model.RealInfo;
import com.my.peiyinapp.bl.rxbus.RefreshEvent;
import com.my.peiyinapp.bl.tts.RealAnchorManager;
import com.my.peiyinapp.dialog.NotLoginDialog;
import com.my.peiyinapp.ui.exportshare.ExportActivity;
import com.my.peiyinapp.ui.main.HomeActivity;
import com.my.peiyinapp.ui.real.MakeActivity;
import com.my.peiyinapp.ui.real.OrderDetailsActivity;
import com.my.peiyinapp.ui.real.RealAnchorDetailActivity;
import com.my.peiyinapp.ui.usercenter.BillsActivity;
import com.my.peiyinapp.util.helper.DateUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class RealDubbingTest extends AppTest {
    private ListView samples(HomeActivity home) {
        return home.findViewById(R.id.m_real_lv);
    }

    /**
     * A null convertView makes the adapter build a fresh row on each call, so every call returns a
     * new view rather than one already attached to the list.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private HomeActivity openSamples() throws InterruptedException {
        HomeActivity home = start(HomeActivity.class);
        // Three rows means the sample request has finished, and the tests below rely on positions
        // 0 to 2 existing.
        waitFor(() -> samples(home).getAdapter().getCount() == 3);
        return home;
    }

    private static android.media.MediaPlayer player() throws Exception {
        // The field is read by name from the singleton instance, so the result is whatever player
        // the manager holds at that moment, including null once playback has stopped.
        java.lang.reflect.Field field = com.my.peiyinapp.bl.aliyunplayer.AliyunPlayerManager.class.getDeclaredField("player");
        field.setAccessible(true);
        return (android.media.MediaPlayer) field.get(com.my.peiyinapp.bl.aliyunplayer.AliyunPlayerManager.getInstance());
    }

    @Test
    public void samplesLoadFromTheServerThenFromTheCache() throws Exception {
        RealAnchorManager.instance().setSampleDetails(null);
        HomeActivity home = openSamples();
        assertEquals(3, samples(home).getAdapter().getCount());
        // With the server stopped and the in-memory details cleared again, the second launch can
        // only show three rows if the first load was cached somewhere else.
        server.stop();
        RealAnchorManager.instance().setSampleDetails(null);
        HomeActivity again = start(HomeActivity.class);
        idle();
        assertEquals(3, samples(again).getAdapter().getCount());
    }

    @Test
    public void aSampleIsPlayedOrderedAndOpened() throws Exception {
        // This registers a 1000 ms clip with no prepare delay for the first sample's URL, so the
        // shadow player can prepare and start it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.baseUrl() + "files/sample1.mp3"), new ShadowMediaPlayer.MediaInfo(1000, 0));
        RealAnchorManager.instance().setSampleDetails(null);
        HomeActivity home = openSamples();
        ListView list = samples(home);
        row(list, 0).findViewById(R.id.m_play_iv).performClick();
        idle();
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player()).getState());
        // A second click on the same play icon stops playback, and the manager's player field goes
        // back to null.
        row(list, 0).findViewById(R.id.m_play_iv).performClick();
        assertEquals(null, player());
        // a sample without audio plays nothing
        row(list, 2).findViewById(R.id.m_play_iv).performClick();
        assertEquals(null, player());

        // This clicks position 1 with id 1, which is the second sample, so the detail intent
        // carries that sample's id.
        list.performItemClick(null, 1, 1);
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(RealAnchorDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("r2", detail.getStringExtra("id"));

        // Export on a sample row hands the whole RealInfo to MakeActivity as a serializable extra,
        // and the home screen finishes itself.
        row(list, 1).findViewById(R.id.m_export_tv).performClick();
        Intent make = shadowOf(home).getNextStartedActivity();
        assertEquals(MakeActivity.class.getName(), make.getComponent().getClassName());
        RealInfo info = (RealInfo) make.getSerializableExtra("realInfo");
        assertEquals("阿杰", info.anchorname);
        assertEquals("129", info.anchorprice);
        assertTrue(home.isFinishing());
    }

    @Test
    public void aPullOnTheEmptyOrdersScreenLoadsAnOrderAddedSince() throws Exception {
        BillsActivity bills = start(BillsActivity.class);
        ListView list = bills.findViewById(R.id.m_real_lv);
        // A one-element array lets the anonymous observer set a flag that the waitFor lambda can
        // read, since captured locals must be effectively final.
        boolean[] loaded = {false};
        list.getAdapter().registerDataSetObserver(new android.database.DataSetObserver() {
            @Override
            public void onChanged() {
                loaded[0] = true;
            }
        });
        // Waiting for the adapter's first change means the sign-in's own load is over before the
        // order is added, so a count of 1 later can only come from the pull.
        String userId = signIn(null);
        waitFor(() -> loaded[0]);
        HttpClient.read(HttpClient.url("api/orders/add", "userId", userId, "samplename", "新单"));

        View screen = bills.getWindow().getDecorView();
        // The finger travels 200 dp below its start at y=50, converted to pixels; at density 1.0
        // it moves from y=50 to y=250.
        float end = 50 + 200 * bills.getResources().getDisplayMetrics().density;
        long now = android.os.SystemClock.uptimeMillis();
        // Down, move and up share one down time and are spaced 100 ms apart. Dispatching them to
        // the decor view lets the refresh layout see the whole drag as one gesture.
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 50, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 100, end, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, 100, end, 0));
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void ordersShowForTheSignedInUserAndOpen() throws Exception {
        BillsActivity bills = start(BillsActivity.class);
        ListView list = bills.findViewById(R.id.m_real_lv);
        assertEquals(View.VISIBLE, bills.findViewById(R.id.m_empty_ll).getVisibility());
        // Signed out, this refresh event brings up NotLoginDialog instead of loading orders.
        RxBus.get().post("refresh", new RefreshEvent("is_real_login"));
        idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof NotLoginDialog);

        // The user id for this device is fetched straight from the login API, so the order can be
        // filed under that user before the app itself signs in.
        String userId = new JSONObject(HttpClient.read(HttpClient.url("api/login", "deviceId", DateUtil.getDeviceId(bills))))
                .getJSONObject("data").getString("userId");
        HttpClient.read(HttpClient.url("api/orders/add", "userId", userId, "anchorname", "小雅", "anchorprice", "99", "samplename", "开业广告"));
        signIn(null);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(View.GONE, bills.findViewById(R.id.m_empty_ll).getVisibility());

        list.performItemClick(null, 0, 0);
        Intent details = shadowOf(bills).getNextStartedActivity();
        assertEquals(OrderDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("开业广告", ((RealInfo) details.getSerializableExtra("realInfo")).samplename);
        // The export button on an order row opens ExportActivity with type "real".
        row(list, 0).findViewById(R.id.m_export_tv).performClick();
        Intent export = shadowOf(bills).getNextStartedActivity();
        assertEquals(ExportActivity.class.getName(), export.getComponent().getClassName());
        assertEquals("real", export.getStringExtra("type"));

        HttpClient.read(HttpClient.url("api/orders/add", "userId", userId, "samplename", "第二单"));
        // The "work_refresh" event reloads the list, which picks up the second order added on the
        // server.
        RxBus.get().post("refresh", new RefreshEvent("work_refresh"));
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals(2, list.getAdapter().getCount());
    }
}
