package com.my.peiyinapp.ui.tts;

import android.content.Context;
import android.content.Intent;

import com.my.peiyinapp.base.PlainActivity;
import com.my.peiyinapp.bl.db.TTSData;

public class TTsSettingsActivity extends PlainActivity {
    public static void start(Context context, TTSData data) {
        context.startActivity(new Intent(context, TTsSettingsActivity.class).putExtra("data", data));
    }
}
