/*
 * Exercises the membership purchase screen, which opens on the page given by the index extra. A
 * gallery of cards leads a pager of two pages, and choosing a plan changes the shown total. A
 * coupon read from a file lowers the total and counts down, and paying posts an order to the test
 * server. open() waits for the charge fragment and lets 500 ms pass before page() looks a page up
 * by its fragment class. Bus events on the refresh tag drive coupon and payment state, and
 * payments() counts the log lines under EventTracker that begin with payment.
 */
package com.my.peiyinapp.ui.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.hwangjr.rxbus.RxBus;
import com.my.peiyinapp.AppTest;
import com.my.peiyinapp.R;
import com.my.peiyinapp.bl.rxbus.RefreshEvent;
import com.my.peiyinapp.common.utils.StoragePaths;
import com.my.peiyinapp.dialog.NotLoginDialog;
import com.my.peiyinapp.dialog.ShowVipXieyiDialog;
import com.my.peiyinapp.ui.fragment.ChargeFragment;
import com.my.peiyinapp.ui.fragment.VipFragment;
import com.my.peiyinapp.ui.fragment.VipPurchaseFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.util.Calendar;

public class ChargeActivityTest extends AppTest {
    private ChargeActivity activity;

    private ChargeActivity open(int index) throws InterruptedException {
        activity = start(ChargeActivity.class, new Intent().putExtra("index", index));
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) != null);
        // Half a second lets the pages' posted work run before they are read.
        advance(500);
        return activity;
    }

    private View page(int index) {
        ChargeFragment charge = (ChargeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        for (Fragment page : charge.getChildFragmentManager().getFragments()) {
            // Index 0 selects the VipFragment page and any other index the VipPurchaseFragment
            // page.
            if (page.getClass() == (index == 0 ? VipFragment.class : VipPurchaseFragment.class)) {
                return page.getView();
            }
        }
        throw new AssertionError("no page " + index);
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private void tap(View view) {
        view.performClick();
        idle();
    }

    private static JsonObject fields(String... pairs) {
        JsonObject object = new JsonObject();
        // Arguments are taken as key, value in turn; an odd count throws on the last key.
        for (int i = 0; i < pairs.length; i += 2) {
            object.addProperty(pairs[i], pairs[i + 1]);
        }
        return object;
    }

    private static void writeCoupon(long lifetime) throws Exception {
        // Times are written in epoch seconds, starting now and ending lifetime seconds later, so a
        // lifetime of 3 ends while the test runs.
        long now = System.currentTimeMillis() / 1000;
        try (FileWriter out = new FileWriter(StoragePaths.getCouponPath())) {
            out.write("{\"price\":\"20\",\"desc\":\"会员立减券\",\"start_time\":\"" + now + "\",\"end_time\":\"" + (now + lifetime) + "\"}");
        }
    }

    private int payments() {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EventTracker")) {
            count += item.msg.startsWith("payment") ? 1 : 0;
        }
        return count;
    }

    @Test
    public void opensOnTheIndexedPageAndTheGalleryLeadsThePager() throws Exception {
        open(1);
        ViewPager pager = activity.findViewById(R.id.viewpager);
        // Index extra 1 opens the second page.
        assertEquals(1, pager.getCurrentItem());
        RecyclerView gallery = activity.findViewById(R.id.vip_rv);
        assertEquals("开通会员享专属特权", text(gallery.findViewHolderForAdapterPosition(0).itemView, R.id.m_time_tv));
        // Scrolling the gallery back to card 0 moves the pager with it once 2 s of animation have
        // passed.
        gallery.smoothScrollToPosition(0);
        advance(2000);
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void tabTitlesShowTheExpiryOfAMember() throws Exception {
        // Expiry dates are built from the current year so they stay in the future.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // A VIP expiry 31 years ahead gets a fixed title on its card, while the SVIP card shows
        // its dated expiry.
        signIn(fields("vipFlag", "1", "vipExpire", (year + 31) + "-01-01 00:00:00",
                "svipFlag", "1", "svipExpire", (year + 1) + "-02-03 00:00:00"));
        open(0);
        RecyclerView gallery = activity.findViewById(R.id.vip_rv);
        assertEquals("终身会员", text(gallery.findViewHolderForAdapterPosition(0).itemView, R.id.m_time_tv));
        assertEquals((year + 1) + "-02-03到期，购后到期时间顺序延长", text(gallery.findViewHolderForAdapterPosition(1).itemView, R.id.m_time_tv));
    }

    @Test
    public void vipPageSelectsAPlanAndPaysThroughTheUnpaidBilling() throws Exception {
        open(0);
        View vip = page(0);
        GridView plans = vip.findViewById(R.id.m_vip_gv);
        // The default plan shows a total of 128, and grid item 2 changes it to 30.
        assertEquals(2, plans.getNumColumns());
        assertEquals("总计：￥128", text(vip, R.id.m_price_tv));
        plans.performItemClick(null, 2, 2);
        assertEquals("总计：￥30", text(vip, R.id.m_price_tv));

        // Paying while signed out shows the NotLoginDialog instead of ordering.
        tap(vip.findViewById(R.id.m_pay_tv));
        assertTrue(ShadowDialog.getLatestDialog() instanceof NotLoginDialog);

        signIn(null);
        tap(vip.findViewById(R.id.m_wxpay_ll));
        tap(vip.findViewById(R.id.m_pay_tv));
        // Paying without agreement first shows the agreement dialog; accepting it ticks the agree
        // icon, and the next positive button places the order.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShowVipXieyiDialog);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(R.mipmap.icon_choice_red, shadowOf(((android.widget.ImageView) vip.findViewById(R.id.m_agree_iv)).getDrawable()).getCreatedFromResId());
        int toasts = ShadowToast.shownToastCount();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // The order reaches the server asynchronously, and the toast follows its reply.
        waitFor(() -> !server.orders.isEmpty());
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("vip_month_1", server.orders.get(0).get("productId").getAsString());
        assertEquals("30.0", server.orders.get(0).get("price").getAsString());
        // An order that stays unpaid logs no payment.
        assertEquals("unpaid", server.orders.get(0).get("status").getAsString());
        assertEquals("订单P100001未支付", ShadowToast.getTextOfLatestToast());
        assertEquals(0, payments());
    }

    @Test
    public void svipPageOffersTheUpgradeByMonthsHeld() throws Exception {
        signIn(fields("vipMonths", "7"));
        open(1);
        View svip = page(1);
        assertEquals(View.VISIBLE, svip.findViewById(R.id.m_up_ll).getVisibility());
        assertEquals("您可升为超级会员的时长为7个月", text(svip, R.id.m_up_tip_tv));
        RecyclerView products = svip.findViewById(R.id.m_vip_gv);
        View upgrade = products.findViewHolderForAdapterPosition(0).itemView;
        // With 7 months held, the first product upgrades 3 months for 59.7, which is 3 × 19.9.
        assertEquals("升级3个月", text(upgrade, R.id.m_name_tv));
        assertEquals("总计：￥59.7", text(svip, R.id.m_price_tv));

        tap(upgrade.findViewById(R.id.m_info_tv));
        // List item 5 picks 6 months, doubling the total to 6 × 19.9 = 119.4.
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 5, 5);
        idle();
        assertEquals("总计：￥119.4", text(svip, R.id.m_price_tv));

        tap(products.findViewHolderForAdapterPosition(2).itemView);
        assertEquals("总计：￥198", text(svip, R.id.m_price_tv));
        // Ticking agree first means the pay tap needs only one confirm.
        tap(svip.findViewById(R.id.m_agree_iv));
        tap(svip.findViewById(R.id.m_pay_tv));
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> !server.orders.isEmpty());
        assertEquals("svip_month_12", server.orders.get(0).get("productId").getAsString());
    }

    @Test
    public void withoutVipMonthsTheSvipPageListsThePlansAlone() throws Exception {
        open(1);
        View svip = page(1);
        // With no VIP months, the upgrade block is hidden and the default total is 98.
        assertEquals(View.GONE, svip.findViewById(R.id.m_up_ll).getVisibility());
        assertEquals("总计：￥98", text(svip, R.id.m_price_tv));
    }

    @Test
    public void aCouponAppliesAboveNinetyCountsDownAndEnds() throws Exception {
        writeCoupon(2 * 86400);
        open(0);
        View vip = page(0);
        assertEquals(View.VISIBLE, vip.findViewById(R.id.m_get_coupon_ll).getVisibility());
        // The 20 coupon takes 128 down to 108.0.
        assertEquals("总计：￥108.0", text(vip, R.id.m_price_tv));
        // The countdown reads two days, or just under if a second has already passed.
        assertTrue(text(vip, R.id.m_coupon_time_tv).matches("2天 00:00:00|1天 23:59:5\\d"));
        GridView plans = vip.findViewById(R.id.m_vip_gv);
        plans.performItemClick(null, 3, 3);
        // Plan 3 drops to 178.0, plan 1 stays at 68 without the coupon, and the other page's 98
        // drops to 78.0.
        assertEquals("总计：￥178.0", text(vip, R.id.m_price_tv));
        plans.performItemClick(null, 1, 1);
        assertEquals("总计：￥68", text(vip, R.id.m_price_tv));
        assertEquals("总计：￥78.0", text(page(1), R.id.m_price_tv));

        plans.performItemClick(null, 0, 0);
        // coupon_over deletes the file, hides the coupon block and restores the full 128.
        RxBus.get().post("refresh", new RefreshEvent("coupon_over"));
        idle();
        assertFalse(new File(StoragePaths.getCouponPath()).exists());
        assertEquals(View.GONE, vip.findViewById(R.id.m_get_coupon_ll).getVisibility());
        assertEquals("总计：￥128", text(vip, R.id.m_price_tv));
    }

    @Test
    public void anExpiringCouponEndsItselfAndTypeOneAppliesSilently() throws Exception {
        writeCoupon(3);
        open(0);
        View vip = page(0);
        // A coupon lasting 3 s is gone after 4 s on the clock.
        advance(4000);
        assertFalse(new File(StoragePaths.getCouponPath()).exists());
        assertEquals(View.GONE, vip.findViewById(R.id.m_get_coupon_ll).getVisibility());

        writeCoupon(86400);
        RefreshEvent silent = new RefreshEvent("coupon_get");
        // A coupon_get of type 1 leaves the total at 128, and coupon_use then hides the coupon
        // block.
        silent.type = 1;
        silent.coupon = new com.google.gson.Gson().fromJson(new String(java.nio.file.Files.readAllBytes(
                new File(StoragePaths.getCouponPath()).toPath()), "UTF-8"), com.my.peiyinapp.bl.bizinterface.model.CouponInfos.class);
        RxBus.get().post("refresh", silent);
        idle();
        assertEquals("总计：￥128", text(vip, R.id.m_price_tv));
        RxBus.get().post("refresh", new RefreshEvent("coupon_use"));
        idle();
        assertEquals(View.GONE, vip.findViewById(R.id.m_get_coupon_ll).getVisibility());
    }

    @Test
    public void aSuccessPostedByTheTestConsumesTheCouponAndReportsOnce() throws Exception {
        signIn(null);
        writeCoupon(86400);
        open(0);
        View vip = page(0);
        tap(vip.findViewById(R.id.m_agree_iv));
        tap(vip.findViewById(R.id.m_pay_tv));
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> !server.orders.isEmpty());
        // The order carries the coupon price, and the file stays until success arrives.
        assertEquals("108.0", server.orders.get(0).get("price").getAsString());
        assertTrue(new File(StoragePaths.getCouponPath()).exists());

        // The first pay_vip_success consumes the coupon and logs one payment; the repeat below
        // logs no second one.
        RxBus.get().post("refresh", new RefreshEvent("pay_vip_success"));
        idle();
        assertFalse(new File(StoragePaths.getCouponPath()).exists());
        assertEquals(View.GONE, vip.findViewById(R.id.m_get_coupon_ll).getVisibility());
        assertEquals(1, payments());
        RxBus.get().post("refresh", new RefreshEvent("pay_vip_success"));
        idle();
        assertEquals(1, payments());
    }

    @Test
    public void threePlansOrFewerShareOneRow() {
        java.util.ArrayList<com.my.peiyinapp.bl.bizinterface.model.ChargeInfo> plans = new java.util.ArrayList<>();
        for (String months : new String[]{"1", "3", "12"}) {
            com.my.peiyinapp.bl.bizinterface.model.ChargeInfo plan = new com.my.peiyinapp.bl.bizinterface.model.ChargeInfo();
            plan.productId = "vip_" + months;
            plan.promotionPrice = months + "0";
            plan.quantity = months;
            plans.add(plan);
        }
        // A bare FragmentActivity hosts the page, so its layout is tested without the charge
        // screen.
        androidx.fragment.app.FragmentActivity host = start(androidx.fragment.app.FragmentActivity.class);
        VipFragment vip = VipFragment.newInstance(plans);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, vip).commitNow();
        idle();
        // Three plans fit on one row, and the first plan's promotion price, 1 + 0 = 10, is the
        // default total.
        assertEquals(3, ((GridView) vip.getView().findViewById(R.id.m_vip_gv)).getNumColumns());
        assertEquals("总计：￥10", text(vip.getView(), R.id.m_price_tv));
    }
}
