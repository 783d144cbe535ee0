/*
 * Drives the 我的 page of HomeActivity under Robolectric. Tests find its views through the fragment
 * manager, tap them, and check texts, visibility and the activities started. signedIn starts home
 * and taps the header to log in. When given a member record, it also stores that record on the
 * test server and taps refresh, so the page shows it. The cases cover logged-out texts, membership
 * labels and expiry, the refresh countdown, the entry rows, claiming a coupon, and the events
 * posted on the RxBus "refresh" tag that show or hide the sign-in dialog, update coins and clear
 * ads.
 */
package com.my.peiyinapp.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.hwangjr.rxbus.RxBus;
import com.my.peiyinapp.AppTest;
import com.my.peiyinapp.R;
import com.my.peiyinapp.bl.db.UserManager;
import com.my.peiyinapp.bl.rxbus.RefreshEvent;
import com.my.peiyinapp.common.utils.StoragePaths;
import com.my.peiyinapp.ui.main.HomeActivity;
import com.my.peiyinapp.ui.usercenter.*;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Calendar;

public class UserCenterFragmentTest extends AppTest {
    /**
     * Set by each test before any helper runs, since view() searches only this activity's
     * fragments.
     */
    private HomeActivity home;

    /** A view of the 我的 page (other pages use some of the same ids). */
    private View view(int id) {
        // Scans the attached fragments in order and answers from the first UserCenterFragment. Its
        // view must already exist, or getView() returns null and findViewById throws.
        for (androidx.fragment.app.Fragment page : home.getSupportFragmentManager().getFragments()) {
            if (page instanceof UserCenterFragment) {
                return page.getView().findViewById(id);
            }
        }
        // Fails straight away with a clear message when no user center fragment is attached,
        // instead of a null pointer later.
        throw new AssertionError("no user center");
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private boolean shown(int id) {
        return view(id).getVisibility() == View.VISIBLE;
    }

    private void click(int id) {
        // Each tap is followed by idle(), so the work the click posted has run before the test
        // reads the page.
        view(id).performClick();
        idle();
    }

    /**
     * Order matters here. The log-in must finish before setMember, because the server record is
     * keyed by the userId assigned at log-in. A null member leaves a plain signed-in user, and the
     * same activity is both stored in home and returned.
     */
    private HomeActivity signedIn(JsonObject member) throws Exception {
        home = start(HomeActivity.class);
        // the clock restarts with each test: put the tap guard's last check in this test's time
        com.my.peiyinapp.util.helper.DateUtil.isFastClick(0);
        // The gap after the guard reset keeps the header tap from counting as a quick repeat, so
        // the tap goes through.
        advance(1000);
        click(R.id.m_userinfo_ll);
        waitFor(() -> UserManager.getInstance(home).isLogin());
        if (member != null) {
            server.setMember(UserManager.getInstance(home).userId, member);
            click(R.id.refresh_vip_tv);
            // The refresh is done once AppConfig holds a non-empty member type, since it starts
            // out empty.
            waitFor(() -> !"".equals(com.my.peiyinapp.common.config.AppConfig.getInstance().getMemberType()));
        }
        // Further time lets the page redraw from the stored membership before callers read it.
        advance(1000);
        return home;
    }

    /**
     * Holds the four membership fields the server returns. An empty string leaves that field blank
     * for the case under test.
     */
    private static JsonObject member(String memberType, String vipLevel, String expireDate, String vipExpire) {
        JsonObject fields = new JsonObject();
        fields.addProperty("memberType", memberType);
        fields.addProperty("vipLevel", vipLevel);
        fields.addProperty("expireDate", expireDate);
        fields.addProperty("vipExpire", vipExpire);
        return fields;
    }

    /**
     * Builds the date from the current year so it stays in the future. In year Y, yearsAhead(1)
     * gives "(Y+1)-06-30 00:00:00", and substring(0, 10) keeps the "(Y+1)-06-30" part that the
     * page shows.
     */
    private static String yearsAhead(int years) {
        return (Calendar.getInstance().get(Calendar.YEAR) + years) + "-06-30 00:00:00";
    }

    @Test
    public void loggedOutHeaderInvitesToSignIn() {
        home = start(HomeActivity.class);
        // Logged out, the header shows the login hint and the join-membership texts, and all four
        // views meant for signed-in users are hidden.
        assertEquals(home.getString(R.string.login_hint), text(R.id.m_name_tv));
        assertEquals("开通会员", text(R.id.m_user_status_tv));
        assertEquals("开通会员尊享高级特权", text(R.id.m_tip_tv));
        assertFalse(shown(R.id.m_userinfo_tv));
        assertFalse(shown(R.id.m_status_tv));
        assertFalse(shown(R.id.m_copy_tv));
        assertFalse(shown(R.id.refresh_vip_tv));
    }

    @Test
    public void tappingTheHeaderSignsInAndShowsTheUser() throws Exception {
        signedIn(null);
        UserManager user = UserManager.getInstance(home);
        assertEquals("用户" + user.userId, text(R.id.m_name_tv));
        assertEquals("ID：" + user.userId, text(R.id.m_userinfo_tv));
        assertTrue(shown(R.id.m_copy_tv));
        assertEquals("开通会员", text(R.id.m_user_status_tv));
        // Signing in writes the avatar to a file in external storage.
        File face = new File(Environment.getExternalStorageDirectory() + "/peyinapp_face");
        assertTrue(face.exists());
        long written = face.lastModified();
        // Backdating the avatar to 1000 and then posting a "userinfo" refresh checks that the
        // refresh leaves an existing avatar alone. The timestamp stays 1000, while the first write
        // happened later.
        face.setLastModified(1000);
        RxBus.get().post("refresh", new RefreshEvent("userinfo"));
        advance(1000);
        assertEquals(1000, face.lastModified());
        assertTrue(written > 1000);
    }

    @Test
    public void copyPutsTheIdOnTheClipboardAndBlocksHeaderTaps() throws Exception {
        signedIn(null);
        click(R.id.m_copy_tv);
        ClipboardManager clipboard = (ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(UserManager.getInstance(home).userId, clipboard.getPrimaryClip().getItemAt(0).getText());
        // Right after copying, a header tap starts no activity. The same tap 500 later opens
        // UserInfoActivity, so copy blocks header taps for a short while.
        click(R.id.m_userinfo_ll);
        assertNull(shadowOf(home).getNextStartedActivity());
        advance(500);
        click(R.id.m_userinfo_ll);
        assertEquals(UserInfoActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refreshVipCountsDownAndLoadsMembershipFromTheServer() throws Exception {
        signedIn(null);
        server.setMember(UserManager.getInstance(home).userId, member("2", "", yearsAhead(1), ""));
        click(R.id.refresh_vip_tv);
        // The button turns unclickable as soon as it is tapped. A second later it shows a seconds
        // countdown of the form 已刷新(Ns).
        assertFalse(view(R.id.refresh_vip_tv).isClickable());
        advance(1000);
        assertTrue(text(R.id.refresh_vip_tv).matches("已刷新\\(\\d+s\\)"));
        waitFor(() -> "2".equals(com.my.peiyinapp.common.config.AppConfig.getInstance().getMemberType()));
        advance(1000);
        // memberType "2" with an expireDate gives the 普通会员 label, and the tip shows that date
        // followed by 到期.
        assertEquals("普通会员", text(R.id.m_user_status_tv));
        assertEquals("到期时间:" + yearsAhead(1).substring(0, 10) + "到期", text(R.id.m_tip_tv));
        // At least 11000 has passed since the tap by this point, counting the advances above. The
        // label is back to 刷新会员 and the button accepts taps again.
        advance(9000);
        assertEquals("刷新会员", text(R.id.refresh_vip_tv));
        assertTrue(view(R.id.refresh_vip_tv).isClickable());
    }

    @Test
    public void membershipRulesPickTheLabelAndExpiry() throws Exception {
        // memberType "1" with an expiry 31 years ahead reads as lifetime: the status view shows
        // 普通会员 and the tip shows 终身会员.
        signedIn(member("1", "", yearsAhead(31), ""));
        assertEquals("普通会员", text(R.id.m_status_tv));
        assertEquals("终身会员", text(R.id.m_tip_tv));

        // memberType "0" with vipLevel "1" shows 超级会员, and the tip shows vipExpire's date without
        // a trailing 到期.
        server.setMember(UserManager.getInstance(home).userId, member("0", "1", "", yearsAhead(2)));
        click(R.id.refresh_vip_tv);
        waitFor(() -> "1".equals(com.my.peiyinapp.common.config.AppConfig.getInstance().getVipLevel()));
        advance(1000);
        assertEquals("超级会员", text(R.id.m_user_status_tv));
        assertEquals("到期时间:" + yearsAhead(2).substring(0, 10), text(R.id.m_tip_tv));

        server.setMember(UserManager.getInstance(home).userId, member("1", "1", "", yearsAhead(40)));
        // The 10000 wait lets the previous refresh countdown run out, so the next tap is accepted.
        advance(10000);
        click(R.id.refresh_vip_tv);
        waitFor(() -> "1".equals(com.my.peiyinapp.common.config.AppConfig.getInstance().getMemberType()));
        advance(1000);
        // memberType "1" and vipLevel "1" with vipExpire 40 years ahead give 终身超级会员.
        assertEquals("终身超级会员", text(R.id.m_tip_tv));

        server.setMember(UserManager.getInstance(home).userId, member("-1", "", "", ""));
        advance(10000);
        click(R.id.refresh_vip_tv);
        waitFor(() -> "-1".equals(com.my.peiyinapp.common.config.AppConfig.getInstance().getMemberType()));
        advance(1000);
        // memberType "-1" falls back to the join-membership label and hides the status view.
        assertEquals("开通会员", text(R.id.m_user_status_tv));
        assertFalse(shown(R.id.m_status_tv));
    }

    @Test
    public void entriesOpenTheirScreens() throws Exception {
        // Runs logged out, so none of these entries needs a sign-in to open its screen.
        home = start(HomeActivity.class);
        // ids and screens are parallel arrays: row i must open screens[i]. Both the charge row and
        // the VIP row open ChargeActivity with extra "index" 0.
        int[] ids = {R.id.m_charge_ll, R.id.m_vip_ll, R.id.m_earn_ll, R.id.m_set_ll, R.id.m_about_ll,
                R.id.m_feedback_ll, R.id.m_help_ll, R.id.order_history};
        Class<?>[] screens = {ChargeActivity.class, ChargeActivity.class, EarnCashActivity.class, SettingsActivity.class,
                AboutActivity.class, FeedBackActivity.class, AddGroupActivity.class, BillsActivity.class};
        for (int i = 0; i < ids.length; i++) {
            click(ids[i]);
            Intent intent = shadowOf(home).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            if (screens[i] == ChargeActivity.class) {
                assertEquals(0, intent.getIntExtra("index", -1));
            }
        }
    }

    @Test
    public void couponEntryClaimsTheCouponIntoItsFile() throws Exception {
        signedIn(null);
        click(R.id.m_coupon_ll);
        // Confirming the coupon dialog makes the app write the claimed coupon to the coupon path.
        // Its JSON must carry price "20".
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        File coupon = new File(StoragePaths.getCouponPath());
        waitFor(coupon::exists);
        assertTrue(new String(java.nio.file.Files.readAllBytes(coupon.toPath()), "UTF-8").contains("\"price\":\"20\""));
    }

    @Test
    public void eventsShowAndHideTheSignInDialogAndRefreshCoinsAndAds() throws Exception {
        home = start(HomeActivity.class);
        // A "logining" event shows a dialog, and "hide_logining" closes it.
        RxBus.get().post("refresh", new RefreshEvent("logining"));
        advance(1000);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertNotNull(loading);
        assertTrue(loading.isShowing());
        RxBus.get().post("refresh", new RefreshEvent("hide_logining"));
        advance(1000);
        assertFalse(loading.isShowing());

        RxBus.get().post("refresh", new RefreshEvent("logining"));
        advance(1000);
        Dialog second = ShadowDialog.getLatestDialog();
        assertTrue(second.isShowing());
        // "login_complete" closes a showing sign-in dialog just as "hide_logining" does.
        RxBus.get().post("refresh", new RefreshEvent("login_complete"));
        advance(1000);
        assertFalse(second.isShowing());

        signedIn(null);
        // Stores 35 coins straight into AppConfig. A "coin" event then makes the info line add the
        // count, and the loop waits up to 20 × 100 for it.
        com.my.peiyinapp.common.config.AppConfig.getInstance().saveVipInfo(new org.json.JSONObject("{\"coin\":35}"));
        RxBus.get().post("refresh", new RefreshEvent("coin"));
        advance(1000);
        for (int i = 0; i < 20 && !text(R.id.m_userinfo_tv).contains("金币"); i++) {
            advance(100);
        }
        assertEquals("ID：" + UserManager.getInstance(home).userId + "   金币数：35", text(R.id.m_userinfo_tv));
        // While the coin count is shown, the copy button is hidden.
        assertFalse(shown(R.id.m_copy_tv));

        android.view.ViewGroup ads = (android.view.ViewGroup) view(R.id.container);
        // An extra child placed in the ad container is removed by an "ad" event, which leaves the
        // container empty.
        ads.addView(new View(home));
        RxBus.get().post("refresh", new RefreshEvent("ad"));
        advance(1000);
        assertEquals(0, ads.getChildCount());
    }
}
