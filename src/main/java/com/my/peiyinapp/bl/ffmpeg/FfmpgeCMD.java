package com.my.peiyinapp.bl.ffmpeg;

import com.arthenica.mobileffmpeg.FFmpeg;
import com.my.peiyinapp.common.callback.FfmpegListener;
import com.my.peiyinapp.util.task.TaskExecutor;

/** Audio conversions with FFmpeg, off the main thread; the listener hears from that thread. */
public class FfmpgeCMD {
    /** Converts the audio file to mp3. */
    public static void convertAudio(String input, String output, FfmpegListener listener) {
        TaskExecutor.getInstance().execute(() -> {
            int code = FFmpeg.execute(new String[]{"-y", "-i", input, "-vn", "-codec:a", "libmp3lame", output});
            if (code == FFmpeg.RETURN_CODE_SUCCESS) {
                listener.onSuccess(output);
            } else {
                listener.onFailed("转换失败(" + code + ")");
            }
        });
    }
}
