package com.my.peiyinapp.common;

/** Listeners of the sample lists. */
public class DownloadCallbacks {
    public interface SampleActionListener {
        /** 下单 on the sample at the position. */
        void onSampleClick(int position);

        void onPlayToggle(String url, boolean shouldPlay);
    }
}
