package com.my.peiyinapp.util.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import com.my.peiyinapp.ui.usercenter.ChargeActivity;
import com.my.peiyinapp.util.listener.AcceptCallback;

/**
 * The app's helpers: permissions, prompts and the screens they lead to.
 */
public class DateUtil {
    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Tells why the app needs storage; callback runs when the user agrees. */
    public static void requestPermission(Context context, final AcceptCallback callback) {
        new AlertDialog.Builder(context)
                .setTitle("权限申请")
                .setMessage("需要读取手机存储权限，用于读取和保存音频文件")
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
                .setPositiveButton("开通会员", (dialog, which) -> {
                    Intent intent = new Intent(context, ChargeActivity.class);
                    intent.putExtra("index", 0);
                    context.startActivity(intent);
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
