package com.my.peiyinapp.ui.tts;

import com.my.peiyinapp.base.PlainActivity;

public class RecordActivity extends PlainActivity {
}
