/*
 * Opens the microphone at 8000 Hz, mono, 16-bit PCM, and starts a background thread that reads
 * 640-byte blocks, copies each one and hands it with its level to the listener. startRecord and
 * stopRecord are synchronized on the instance. The thread keeps running only while recordThread
 * points to it, so stopRecord ends it by clearing that field before it stops and releases the
 * AudioRecord. release also drops the listener and the singleton, so the next getInstance builds a
 * new manager.
 */
package com.beltatro.adas.utils;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.norvatra.utils.LogUtil;

/**
 * The microphone for the intercom: 8 kHz mono 16-bit sound, handed to the listener in blocks
 * with their level in dB, on the recording thread.
 */
public class AudioRecordManager {

    public interface RecorderListener {
        void onRecord(byte[] data, int dB);

        void onError(int code);
    }

    private static final int SAMPLE_RATE = 8000;
    private static AudioRecordManager instance;

    private RecorderListener listener;
    private AudioRecord audioRecord;
    private volatile Thread recordThread;

    public static synchronized AudioRecordManager getInstance() {
        if (instance == null) {
            instance = new AudioRecordManager();
        }
        return instance;
    }

    public void setRecordListener(RecorderListener listener) {
        this.listener = listener;
    }

    /**
     * 1 when recording runs, -1 when the microphone can't be opened, -2 when it doesn't start.
     */
    public synchronized int startRecord() {
        // A second start while a thread exists returns 1 without opening another AudioRecord.
        if (recordThread != null) return 1;
        // At least 640 bytes, the size of one read block: 320 two-byte samples, which is 40 ms at
        // 8000 Hz.
        final int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT), 640);
        final AudioRecord record;
        try {
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        } catch (RuntimeException e) {
            LogUtil.e("open microphone failed: " + e.getMessage());
            return -1;
        }
        // A record that failed to initialize is released before returning, so the microphone is
        // not held.
        if (record.getState() != AudioRecord.STATE_INITIALIZED) {
            record.release();
            return -1;
        }
        record.startRecording();
        // startRecording reports no result, so the recording state is checked to tell whether it
        // actually began.
        if (record.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            record.release();
            return -2;
        }
        // Stored only once recording runs, so stopRecord never stops a record that did not start.
        audioRecord = record;
        recordThread = new Thread("AudioRecordManager") {
            @Override
            public void run() {
                byte[] buffer = new byte[640];
                // The identity check lets stopRecord, or a later start that installs another
                // thread, end this loop.
                while (recordThread == this) {
                    int n = record.read(buffer, 0, buffer.length);
                    // Checked again because stopRecord may clear the field during the blocking
                    // read; a block read after that is dropped.
                    if (recordThread != this) break;
                    // A negative count is an AudioRecord error code; it goes to onError and the
                    // thread ends.
                    if (n < 0) {
                        // The listener is read once into a local, so a concurrent release cannot
                        // null it between the check and the call.
                        RecorderListener l = listener;
                        if (l != null) l.onError(n);
                        break;
                    }
                    // Zero bytes means nothing is ready yet; sleeping 20 ms avoids spinning.
                    if (n == 0) {
                        try {
                            Thread.sleep(20);
                        } catch (InterruptedException e) {
                            break;
                        }
                        continue;
                    }
                    // Copied because buffer is reused by the next read, while the listener may
                    // keep the array.
                    byte[] data = new byte[n];
                    System.arraycopy(buffer, 0, data, 0, n);
                    RecorderListener l = listener;
                    if (l != null) l.onRecord(data, level(data));
                }
            }
        };
        recordThread.start();
        return 1;
    }

    /** dB of the block's mean square, 0 for silence. */
    private static int level(byte[] pcm) {
        double sum = 0;
        int samples = pcm.length / 2;
        for (int i = 0; i < samples; i++) {
            // Little-endian sample: the low byte is masked to 0..255 and the high byte keeps its
            // sign; bytes 0x00, 0x01 give 256. A trailing odd byte is ignored.
            short s = (short) ((pcm[i * 2] & 0xff) | (pcm[i * 2 + 1] << 8));
            sum += s * s;
        }
        double mean = samples == 0 ? 0 : sum / samples;
        // The mean square must exceed 1, which keeps log10 away from 0. Example: every sample 256
        // gives a mean of 65536, and 10 * 4.82 = 48.
        return mean > 1 ? (int) (10 * Math.log10(mean)) : 0;
    }

    public synchronized void stopRecord() {
        // Cleared first, so the thread leaves its loop instead of reading from a released record.
        recordThread = null;
        if (audioRecord != null) {
            audioRecord.stop();
            audioRecord.release();
            audioRecord = null;
        }
    }

    public void release() {
        stopRecord();
        listener = null;
        // Cleared under the class lock, the same lock the static synchronized getInstance holds.
        synchronized (AudioRecordManager.class) {
            instance = null;
        }
    }
}
