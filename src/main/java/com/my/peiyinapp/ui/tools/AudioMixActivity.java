/*
 * Shows OnlineMusicFragment with argument 1 through PlainActivity's showFragment after the base
 * setup. TTsSettingsActivity shows the same fragment with 0.
 */
package com.my.peiyinapp.ui.tools;

import android.os.Bundle;

import com.my.peiyinapp.base.PlainActivity;
import com.my.peiyinapp.ui.fragment.OnlineMusicFragment;

/** 加背景音: background music to choose. */
public class AudioMixActivity extends PlainActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showFragment(OnlineMusicFragment.newInstance(1));
    }
}
