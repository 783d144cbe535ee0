package com.my.peiyinapp.common.callback;

import com.my.peiyinapp.core.callback.Listener;

/** The result of a download and its transcription. */
public interface DownloadListener extends Listener {
}
