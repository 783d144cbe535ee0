/*
 * Looks up a media file's duration with a new MediaMetadataRetriever for each call, releasing it
 * before returning.
 */
package com.my.peiyinapp.common.utils;

import android.media.MediaMetadataRetriever;

public class MediaUtils {
    /** A media file's duration in milliseconds; 0 when it can't be read. */
    public static long getDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // A file without a duration tag gives 0, and a non-numeric value throws
            // NumberFormatException, which the RuntimeException catch below also turns into 0.
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            // Release runs on every path, even after a return, and its own failure is swallowed so
            // it cannot replace the result.
            try {
                retriever.release();
            } catch (Exception ignored) {
                // nothing held
            }
        }
    }
}
