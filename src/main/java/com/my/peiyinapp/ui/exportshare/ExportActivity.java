/*
 * Gives a start helper that opens this PlainActivity with the export type, such as "tts" or
 * "real", and the payload as the "type" and "data" extras.
 */
package com.my.peiyinapp.ui.exportshare;

import android.content.Context;
import android.content.Intent;

import com.my.peiyinapp.base.PlainActivity;

import java.io.Serializable;

public class ExportActivity extends PlainActivity {
    /** type: what is exported ("tts", "real"). */
    public static void start(Context context, String type, Serializable data) {
        context.startActivity(new Intent(context, ExportActivity.class).putExtra("type", type).putExtra("data", data));
    }
}
