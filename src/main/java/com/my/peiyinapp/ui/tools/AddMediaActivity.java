package com.my.peiyinapp.ui.tools;

import android.os.Bundle;

import java.util.Arrays;

/** Picks a video of the app's storage folder; the pick is posted as "update_audio" of type "video". */
public class AddMediaActivity extends TextWordActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        type = getIntent().getStringExtra("type");
        endings = Arrays.asList(".mp4", ".mov", ".3gp", ".mkv", ".webm");
        super.onCreate(savedInstanceState);
    }
}
