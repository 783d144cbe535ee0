package com.my.peiyinapp.ui.tools;

import com.my.peiyinapp.base.PlainActivity;

public class AudioMixActivity extends PlainActivity {
}
