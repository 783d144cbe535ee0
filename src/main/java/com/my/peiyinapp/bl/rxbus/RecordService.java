/*
 * Records microphone audio into numbered segment files on a background thread, one recording at a
 * time. Each RecordEvent first stops any current recording and waits for it, then codes 1 and 2
 * start a new thread for that index's file, truncating any earlier take of that index. The thread
 * runs while it is still the current recorder, writing little-endian samples after a reserved
 * header and posting each block. When it is replaced it fills in the WAV header from the file's
 * final length.
 */
package com.my.peiyinapp.bl.rxbus;

import android.app.Service;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.IBinder;
import android.util.Log;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.my.peiyinapp.common.utils.StoragePaths;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Records 16 kHz 16-bit mono PCM from the microphone into segment files (temp dir + N + ".pcm"),
 * each behind a 44-byte WAV header, as RecordEvents on the "record" tag say: 1 and 2 record
 * segment index, 3 pauses. Tells "start_record" on "refresh" once started, and posts each block
 * read as AudioData on "record".
 */
public class RecordService extends Service {
    private static final int RATE = 16000;
    /**
     * volatile because the recording thread polls it each loop; setting it to null or to another
     * thread ends that loop.
     */
    private volatile Thread recorder;

    @Override
    public void onCreate() {
        super.onCreate();
        RxBus.get().register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        RxBus.get().post("refresh", new RefreshEvent("start_record"));
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Subscribe(thread = EventThread.MAIN_THREAD, tags = {@Tag("record")})
    public void onRecord(RecordEvent event) {
        pause();
        // Code 3, and any other code, only stops recording.
        if (event.code == 1 || event.code == 2) {
            // E.g. index 2 writes the temp dir's 2.pcm.
            final String path = StoragePaths.getTempDir() + event.index + ".pcm";
            recorder = new Thread(() -> record(path));
            recorder.start();
        }
    }

    private void record(String path) {
        // At least 3200 bytes, which is 0.1 s at 16000 samples/s × 2 bytes; a larger device
        // minimum wins.
        int size = Math.max(AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), 3200);
        AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, size);
        try (RandomAccessFile out = new RandomAccessFile(path, "rw")) {
            // Truncates so a re-recorded segment does not keep the tail of an older take.
            out.setLength(0);
            // 44 zero bytes hold the place of the header, which is written at the end once the
            // data length is known.
            out.write(new byte[44]);
            record.startRecording();
            short[] shorts = new short[size / 2];
            byte[] bytes = new byte[size];
            // Ends once pause sets recorder to null or a newer thread replaces it; the read in
            // progress finishes first.
            while (recorder == Thread.currentThread()) {
                int n = record.read(shorts, 0, shorts.length);
                for (int i = 0; i < n; i++) {
                    // Low byte first (little-endian, as WAV expects): e.g. 0x1234 is written as 34
                    // 12. A non-positive n skips this and the write.
                    bytes[2 * i] = (byte) shorts[i];
                    bytes[2 * i + 1] = (byte) (shorts[i] >> 8);
                }
                if (n > 0) {
                    out.write(bytes, 0, 2 * n);
                    // Cloned because the same array is filled again on the next read while
                    // subscribers may still hold it.
                    RxBus.get().post("record", new AudioData(shorts.clone(), n));
                }
            }
            // Reached only on a normal stop; an exception skips it and leaves the zero header.
            writeHeader(out);
        } catch (IOException | IllegalStateException e) {
            Log.w("RecordService", "recording stopped", e);
        } finally {
            // Releases the microphone even when opening the file or recording failed.
            record.release();
        }
    }

    /** The WAV header of a 16 kHz 16-bit mono file of the file's length. */
    private static void writeHeader(RandomAccessFile out) throws IOException {
        // Bytes after the header; e.g. a 32044-byte file holds 32000 bytes, one second of audio.
        int data = (int) out.length() - 44;
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size is 36 plus the data size; format 1 (PCM), one channel, byte rate 32000
        // (16000 × 2), block align 2, 16 bits per sample.
        header.put("RIFF".getBytes()).putInt(36 + data).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(RATE).putInt(RATE * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(data);
        out.seek(0);
        out.write(header.array());
    }

    private void pause() {
        Thread running = recorder;
        recorder = null;
        if (running != null) {
            try {
                // Waits up to 2 s so the old thread can write its header before the next recording
                // starts; after that it goes on anyway.
                running.join(2000);
            } catch (InterruptedException e) {
                // Restores the interrupt flag for the caller.
                Thread.currentThread().interrupt();
            }
        }
    }

    @Override
    public void onDestroy() {
        pause();
        RxBus.get().unregister(this);
        super.onDestroy();
    }
}
