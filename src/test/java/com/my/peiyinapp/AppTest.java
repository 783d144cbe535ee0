package com.my.peiyinapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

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
    public void closeAll() {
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
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs the device's user in through the sign-in stand-in; member fields, if any, are then loaded. */
    protected String signIn(com.google.gson.JsonObject member) throws InterruptedException {
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        com.my.peiyinapp.util.helper.DateUtil.showLogin(app);
        waitFor(() -> com.my.peiyinapp.bl.db.UserManager.getInstance(app).isLogin());
        String userId = com.my.peiyinapp.bl.db.UserManager.getInstance(app).userId;
        if (member != null) {
            server.setMember(userId, member);
            boolean[] done = {false};
            com.my.peiyinapp.common.pay.VipConfigHelper.getInstance(app).requestVipInfo("", ok -> done[0] = true);
            waitFor(() -> done[0]);
        }
        return userId;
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
