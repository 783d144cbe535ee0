package com.my.peiyinapp.common;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.widget.Toast;

/** Helpers for the app's audio screens. */
public class AudioUtils {
    private final Context context;

    private AudioUtils(Context context) {
        this.context = context.getApplicationContext();
    }

    public static AudioUtils getInstance(Context context) {
        return new AudioUtils(context);
    }

    /** Puts the text on the clipboard and says so. */
    public void copyText(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) this.context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
        Toast.makeText(context, "已复制", Toast.LENGTH_SHORT).show();
    }

    /** Milliseconds of PCM audio of that many bytes, bits per sample and sample rate (mono). */
    public static long calcDuration(long bytes, int bits, int rate) {
        return bytes * 1000 / (bits / 8) / rate;
    }

    /** {width, height} of the screen in pixels. */
    public static int[] getScreenSize(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }
}
