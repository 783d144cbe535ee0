/*
 * Only a start helper that opens this PlainActivity with the TTSData record as the "data" extra.
 */
package com.my.peiyinapp.ui.play;

import android.content.Context;
import android.content.Intent;

import com.my.peiyinapp.base.PlainActivity;
import com.my.peiyinapp.bl.db.TTSData;

public class MusicPlayerActivity2 extends PlainActivity {
    public static void start(Context context, TTSData data) {
        context.startActivity(new Intent(context, MusicPlayerActivity2.class).putExtra("data", data));
    }
}
