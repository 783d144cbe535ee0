/*
 * Shows OnlineMusicFragment with argument 0 after the base setup. AudioMixActivity uses the same
 * fragment with 1.
 */
package com.my.peiyinapp.ui.tts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.my.peiyinapp.base.PlainActivity;
import com.my.peiyinapp.bl.db.TTSData;
import com.my.peiyinapp.ui.fragment.OnlineMusicFragment;

/** A record's settings: its background music. */
public class TTsSettingsActivity extends PlainActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showFragment(OnlineMusicFragment.newInstance(0));
    }

    /**
     * Opens this screen with the TTSData record as the "data" extra, which the shown onCreate does
     * not read itself.
     */
    public static void start(Context context, TTSData data) {
        context.startActivity(new Intent(context, TTsSettingsActivity.class).putExtra("data", data));
    }
}
