/*
 * Tests EarnCashActivity's three pages, found by their position in the fragment manager. Page 0 is
 * an icon page, page 1 a bills page whose 20 entries are cached as JSON under "PayBillsData", and
 * page 2 an invitations page. Bills must carry today's date, and a stale cache must be regenerated
 * with fees from 100 to 2100. The invitations page is driven both by server answers after a
 * sign-in and by calling setData directly.
 */
package com.my.peiyinapp.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.my.peiyinapp.AppTest;
import com.my.peiyinapp.R;
import com.my.peiyinapp.bl.bizinterface.model.Bills;
import com.my.peiyinapp.ui.usercenter.EarnCashActivity;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import common.utils.cache.DataCache;

public class EarnCashTest extends AppTest {
    private static String today() {
        // Formats today as yyyy-MM-dd in the default time zone, to compare with each bill's time.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    private List<Bills.HistoryBean> cachedBills(EarnCashActivity activity) {
        // An absent entry reads as "", which Gson turns into null, so the size checks below would
        // throw rather than fail cleanly.
        return new Gson().fromJson((String) DataCache.get(activity, "PayBillsData", ""),
                new TypeToken<ArrayList<Bills.HistoryBean>>() { }.getType());
    }

    private View page(EarnCashActivity activity, int index) {
        // The index is the fragment's position in getFragments, which follows the order the
        // fragments were added.
        Fragment fragment = activity.getSupportFragmentManager().getFragments().get(index);
        return fragment.getView();
    }

    @Test
    public void iconPageAndTodaysBillsAreShownAndCached() {
        EarnCashActivity activity = start(EarnCashActivity.class);
        View icon = page(activity, 0);
        assertEquals(View.VISIBLE, icon.findViewById(R.id.how_to_make_money_iv).getVisibility());
        // The icon page's view also holds a bills list, which must stay hidden there.
        assertEquals(View.GONE, icon.findViewById(R.id.m_bills_lv).getVisibility());

        RecyclerView bills = page(activity, 1).findViewById(R.id.m_bills_lv);
        assertEquals(View.VISIBLE, bills.getVisibility());
        // The adapter and the cache must agree on 20 entries.
        assertEquals(20, bills.getAdapter().getItemCount());
        List<Bills.HistoryBean> cached = cachedBills(activity);
        assertEquals(20, cached.size());
        for (Bills.HistoryBean bean : cached) {
            assertEquals(today(), bean.getTime());
        }
    }

    @Test
    public void billsOfAnotherDayAreRegeneratedWithoutZeroFees() {
        Bills.HistoryBean old = new Bills.HistoryBean();
        old.setTime("2001-01-01");
        old.setFee("500");
        // a fee of "0" came up in about a third of the regenerated lists
        for (int run = 0; run < 20; run++) {
            // The stale entry is written again before each of the 20 runs, because each activity
            // started replaces it. Repeating gives a fee outside the range many chances to show
            // up.
            DataCache.put(org.robolectric.RuntimeEnvironment.getApplication(), "PayBillsData",
                    new Gson().toJson(Collections.singletonList(old)));
            EarnCashActivity activity = start(EarnCashActivity.class);
            List<Bills.HistoryBean> cached = cachedBills(activity);
            assertEquals(20, cached.size());
            for (Bills.HistoryBean bean : cached) {
                assertEquals(today(), bean.getTime());
                int fee = Integer.parseInt(bean.getFee());
                // Each regenerated fee must parse as an int from 100 to 2100 inclusive.
                assertTrue(fee >= 100 && fee <= 2100);
            }
        }
    }

    @Test
    public void invitedListsTheSignedInUsersInvitationsFromTheServer() throws Exception {
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        // getDeviceId returns this cached id, so the sign-in sends it and the server answers for
        // the same user on every run. That user is expected to have two invitations.
        DataCache.put(app, "device_id", "demo-device-0001");
        signIn(null);
        EarnCashActivity activity = start(EarnCashActivity.class);
        RecyclerView list = page(activity, 2).findViewById(R.id.recycler_view);
        // The adapter is set only once the server's answer is handled, so the test waits for it
        // before counting.
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(View.GONE, page(activity, 2).findViewById(R.id.empty_layout).getVisibility());

        // a new user has invited nobody
        new com.my.peiyinapp.bl.db.UserManager().save(app);
        // With the id cleared, getDeviceId makes a new random one. The second sign-in is then a
        // new user the server has no invitations for.
        DataCache.put(app, "device_id", "");
        signIn(null);
        View none = page(start(EarnCashActivity.class), 2);
        // an empty answer leaves the page as it opened: wait for the answer itself
        settle();
        assertEquals(View.GONE, none.findViewById(R.id.recycler_view).getVisibility());
        assertEquals(View.VISIBLE, none.findViewById(R.id.empty_layout).getVisibility());
        assertEquals("您还没有邀请~", ((android.widget.TextView) none.findViewById(R.id.hint)).getText().toString());
    }

    @Test
    public void invitedShowsTheEmptyStateOrTheList() {
        EarnCashActivity activity = start(EarnCashActivity.class);
        InvitedFragment invited = (InvitedFragment) activity.getSupportFragmentManager().getFragments().get(2);
        View view = invited.getView();
        // Before any data arrives, the page opens on its empty state with the hint text.
        assertEquals(View.VISIBLE, view.findViewById(R.id.empty_layout).getVisibility());
        assertEquals("您还没有邀请~", ((android.widget.TextView) view.findViewById(R.id.hint)).getText().toString());

        Bills.HistoryBean bean = new Bills.HistoryBean();
        bean.setTime(today());
        bean.setFee("300");
        // setData switches between the list and the empty layout directly, without any server
        // call.
        invited.setData(Collections.singletonList(bean));
        RecyclerView list = view.findViewById(R.id.recycler_view);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.empty_layout).getVisibility());
        assertEquals(1, list.getAdapter().getItemCount());

        // An empty list brings the empty state back and hides the list.
        invited.setData(new ArrayList<>());
        assertEquals(View.VISIBLE, view.findViewById(R.id.empty_layout).getVisibility());
        assertEquals(View.GONE, list.getVisibility());

        // the page's view made again shows the list handed to it
        remakeView(invited);
        // After the detach and attach, getView returns the new view, so the old view reference is
        // not reused.
        invited.setData(Collections.singletonList(bean));
        assertEquals(1, ((RecyclerView) invited.getView().findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }
}
