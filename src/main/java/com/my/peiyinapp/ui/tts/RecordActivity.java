/*
 * Builds two pager pages through PagerActivity: RecordFragment at index 0 and TextSamplesFragment
 * at index 1.
 */
package com.my.peiyinapp.ui.tts;

import com.my.peiyinapp.base.PagerActivity;
import com.my.peiyinapp.ui.fragment.RecordFragment;
import com.my.peiyinapp.ui.fragment.TextSamplesFragment;

/** 录音: record your own voice. */
public class RecordActivity extends PagerActivity {
    @Override
    protected void addPages() {
        addPage("录音", new RecordFragment());
        addPage("示范", new TextSamplesFragment());
    }
}
