package com.my.peiyinapp.download;

import android.content.Context;

import com.my.peiyinapp.common.callback.DownloadListener;
import com.my.peiyinapp.extract.Extractor;

/** The spoken text of media on the web: transcribed by the server from its URL. */
public class Downloader extends Extractor {
    public Downloader(Context context, DownloadListener listener) {
        super(context, listener);
    }

    public void download(String url, boolean local) {
        extract(url, local);
    }
}
