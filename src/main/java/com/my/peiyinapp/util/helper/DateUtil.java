package com.my.peiyinapp.util.helper;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.hwangjr.rxbus.RxBus;
import com.my.peiyinapp.base.ToastCallback;
import com.my.peiyinapp.bl.bizinterface.HttpClient;
import com.my.peiyinapp.bl.db.UserManager;
import com.my.peiyinapp.bl.rxbus.RefreshEvent;
import com.my.peiyinapp.common.callback.ChoiceListener;
import com.my.peiyinapp.common.config.AppConfig;
import com.my.peiyinapp.common.listener.OnSelectListener;
import com.my.peiyinapp.common.pay.VipConfigHelper;
import com.my.peiyinapp.ui.usercenter.ChargeActivity;
import com.my.peiyinapp.util.listener.AcceptCallback;
import com.my.utils.strings.StringUtil;

import org.json.JSONObject;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import common.utils.cache.DataCache;

/**
 * The app's helpers: permissions, prompts and the screens they lead to.
 */
public class DateUtil {
    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Tells that the feature needs a permission; callback runs when the user agrees. */
    public static void requestPermission(Context context, final AcceptCallback callback) {
        new AlertDialog.Builder(context)
                .setTitle("权限申请")
                .setMessage("此功能需要您授予相应的权限（读取手机存储或录音），用于录制、读取和保存音频文件")
                .setPositiveButton("同意", (dialog, which) -> callback.onAccept())
                .setNegativeButton("取消", null)
                .show();
    }

    public static void openAppSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        context.startActivity(intent);
    }

    /** Tells that the feature is for members, and offers the charge screen. */
    public static void showVipDialog(final Context context) {
        new AlertDialog.Builder(context)
                .setTitle("会员专享")
                .setMessage("该功能仅限会员使用，开通会员即可使用")
                .setPositiveButton("开通会员", (dialog, which) -> openVipPage(context))
                .setNegativeButton("取消", null)
                .show();
    }

    private static long lastCheck;

    /** True while a check ran less than the given milliseconds ago: a tap that came too soon. */
    public static boolean isFastClick(long millis) {
        long now = SystemClock.elapsedRealtime();
        boolean tooSoon = lastCheck != 0 && now >= lastCheck && now - lastCheck < millis;
        lastCheck = now;
        return tooSoon;
    }

    /**
     * Signs the device's user in with the server. Posts "logining" first, then, with the user and
     * membership stored, "userinfo" and "login"; on failure "hide_logining".
     */
    public static void showLogin(final Context context) {
        final Context app = context.getApplicationContext();
        final String deviceId = getDeviceId(app);
        RxBus.get().post("refresh", new RefreshEvent("logining"));
        HttpClient.get("api/login", new HttpClient.Callback() {
            @Override
            public void onSuccess(JSONObject answer) {
                JSONObject data = answer.optJSONObject("data");
                UserManager user = new UserManager();
                user.userId = data.optString("userId");
                user.nickname = data.optString("nickname");
                user.avatarUrl = data.optString("avatarUrl");
                user.deviceId = deviceId;
                user.expireTime = data.optString("expireDate");
                user.vipExpire = data.optString("vipExpire");
                user.voiceName = data.optString("voiceName");
                user.defaultVoice = data.optString("defaultVoice");
                user.save(app);
                AppConfig.getInstance().saveVipInfo(data);
                RxBus.get().post("refresh", new RefreshEvent("userinfo"));
                RxBus.get().post("refresh", new RefreshEvent("login"));
            }

            @Override
            public void onFailure(String message) {
                Toast.makeText(app, "登录失败：" + message, Toast.LENGTH_SHORT).show();
                RxBus.get().post("refresh", new RefreshEvent("hide_logining"));
            }
        }, "deviceId", deviceId);
    }

    /** Ends the membership refresh: a request still on its way is dropped. */
    public static void stopRefresh() {
        VipConfigHelper.cancel();
    }

    /** This install's id, made once. */
    public static String getDeviceId(Context context) {
        String id = (String) DataCache.get(context, "device_id", "");
        if (StringUtil.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            DataCache.put(context, "device_id", id);
        }
        return id;
    }

    /** Formats a time given in epoch seconds with the pattern. */
    public static String formatedTime(String seconds, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(Long.parseLong(seconds) * 1000));
    }

    /** Fetches an image; null when it can't be had. Not on the main thread. */
    public static Bitmap loadBitmap(String url) {
        try (InputStream in = new URL(url).openStream()) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    public static void saveBitmap(Bitmap bitmap, String path) {
        try (OutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.w("DateUtil", "can't save " + path, e);
        }
    }

    /** Formats a number given as text with a DecimalFormat pattern: ("#.##", "59.700001") is "59.7". */
    public static String format(String pattern, String number) {
        return new DecimalFormat(pattern).format(Double.parseDouble(number));
    }

    /**
     * The pay-type step: confirms the chosen way to pay (1 WeChat, 2 Alipay). The listener gets 1
     * to pay, 0 when the user backs out.
     */
    public static void selectPayType(Context context, int payType, final OnSelectListener listener) {
        new AlertDialog.Builder(context)
                .setTitle("确认支付")
                .setMessage("支付方式：" + (payType == 1 ? "微信支付" : "支付宝"))
                .setPositiveButton("去支付", (dialog, which) -> listener.onSelect(1))
                .setNegativeButton("取消", (dialog, which) -> listener.onSelect(0))
                .show();
    }

    /** True when the storage permission is missing, which the callback then tells the user. */
    public static boolean checkPermission(Context context, ToastCallback callback) {
        if (hasPermission(context, Manifest.permission.MANAGE_EXTERNAL_STORAGE)) {
            return false;
        }
        callback.showToast("请先开启读取手机存储权限");
        return true;
    }

    /** The VIP dialog with its own texts; the listener gets 0 for cancel, 1 for the other button. */
    public static void showVipDialog(Context context, String message, String cancel, String ok, final ChoiceListener listener) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(ok, (dialog, which) -> listener.onChoice(1))
                .setNegativeButton(cancel, (dialog, which) -> listener.onChoice(0))
                .show();
    }

    /** The charge screen on its VIP page. */
    public static void openVipPage(Context context) {
        context.startActivity(new Intent(context, ChargeActivity.class).putExtra("index", 0));
    }

    /** Shares a link with its title through the system's share sheet. */
    public static void shareLink(Context context, String url, String title, String iconUrl) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, title)
                .putExtra(Intent.EXTRA_TEXT, title + " " + url);
        context.startActivity(Intent.createChooser(send, "分享"));
    }
}
