package com.my.peiyinapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.my.peiyinapp.bl.bizinterface.HttpClient;
import com.my.peiyinapp.bl.rxbus.RefreshEvent;
import com.my.peiyinapp.common.config.AppConfig;

import common.utils.cache.DataCache;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Starts the stand-in server for each test, points the app at it, and closes what a test opened. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected StubServer server;
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0, new File("stubs/data"));
        DataCache.put(RuntimeEnvironment.getApplication(), AppConfig.KEY_BASE_URL, server.baseUrl());
    }

    @After
    public void closeAll() throws Exception {
        // the answers to this test's requests are handled in this test, not in the next one
        settle();
        for (ActivityController<?> controller : controllers) {
            controller.pause().stop().destroy();
        }
        server.stop();
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    protected <T extends Activity> T start(Class<T> type) {
        return start(type, null);
    }

    /** Runs the main looper until the condition holds, for work that other threads post back. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until every request the app has sent is answered and its answer handled on the main thread. */
    protected static void settle() throws Exception {
        java.lang.reflect.Field field = HttpClient.class.getDeclaredField("EXECUTOR");
        field.setAccessible(true);
        ThreadPoolExecutor requests = (ThreadPoolExecutor) field.get(null);
        // quiet five times in a row: a request handed to an idle thread counts once that thread runs
        int[] quiet = {0};
        waitFor(() -> (quiet[0] = requests.getActiveCount() == 0 ? quiet[0] + 1 : 0) >= 5);
    }

    /** Counts the sign-ins whose answer the app has handled. */
    public static class Logins {
        int count;

        @Subscribe(thread = EventThread.MAIN_THREAD, tags = {@Tag("refresh")})
        public void onRefresh(RefreshEvent event) {
            count += "login".equals(event.action) ? 1 : 0;
        }
    }

    /**
     * Signs the device's user in through the sign-in stand-in and waits for this sign-in's answer
     * and what it makes the app load; member fields, if any, are then loaded.
     */
    protected String signIn(com.google.gson.JsonObject member) throws Exception {
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        Logins logins = new Logins();
        RxBus.get().register(logins);
        com.my.peiyinapp.util.helper.DateUtil.showLogin(app);
        waitFor(() -> logins.count > 0);
        RxBus.get().unregister(logins);
        settle();
        String userId = com.my.peiyinapp.bl.db.UserManager.getInstance(app).userId;
        if (member != null) {
            server.setMember(userId, member);
            boolean[] done = {false};
            com.my.peiyinapp.common.pay.VipConfigHelper.getInstance(app).requestVipInfo("", ok -> done[0] = true);
            waitFor(() -> done[0]);
        }
        return userId;
    }

    /** Takes the fragment's view down and makes it again, as a return from the back stack does. */
    protected static void remakeView(androidx.fragment.app.Fragment fragment) {
        fragment.getParentFragmentManager().beginTransaction().detach(fragment).commitNow();
        fragment.getParentFragmentManager().beginTransaction().attach(fragment).commitNow();
    }

    /** Taps a button of the dialog shown last. */
    protected static void clickDialog(int which) {
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog()).getButton(which).performClick();
        idle();
    }

    /** Lets the main looper's clock run on by the given milliseconds. */
    protected static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
