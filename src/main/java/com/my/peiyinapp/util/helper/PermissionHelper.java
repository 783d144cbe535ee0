package com.my.peiyinapp.util.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.my.peiyinapp.util.listener.AcceptCallback;

import common.utils.cache.DataCache;

/**
 * Asks the system for a permission. When the user refuses, the refusal is stored under the given
 * flag (the callers then only show a message) and the app settings are offered.
 */
public class PermissionHelper {
    private static final String TAG = "permission_request";

    public static void requestPermission(Context context, String permission, String refuseKey, AcceptCallback openSettings) {
        RequestFragment fragment = new RequestFragment();
        fragment.refuseKey = refuseKey;
        fragment.openSettings = openSettings;
        ((FragmentActivity) context).getSupportFragmentManager().beginTransaction().add(fragment, TAG).commitNow();
        fragment.requestPermissions(new String[]{permission}, 1);
    }

    /** Tells the user to turn the named permission on in the system settings. */
    public static void showMessage(Context context, String name) {
        Toast.makeText(context, "请在系统设置中开启" + name, Toast.LENGTH_LONG).show();
    }

    /** Receives the system's answer. */
    public static class RequestFragment extends Fragment {
        String refuseKey;
        AcceptCallback openSettings;

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            Context context = requireContext();
            getParentFragmentManager().beginTransaction().remove(this).commit();
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                return;
            }
            DataCache.put(context, refuseKey, true);
            new AlertDialog.Builder(context)
                    .setTitle("权限被拒绝")
                    .setMessage("没有该权限将无法使用此功能，是否去设置中开启？")
                    .setPositiveButton("去设置", (dialog, which) -> openSettings.onAccept())
                    .setNegativeButton("取消", null)
                    .show();
        }
    }
}
