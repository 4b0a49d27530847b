/*
 * Writes live-stream video frames to one time-stamped file in "recordtest" on external storage.
 * The file is opened on the first video frame. prepare must come first: write returns false until
 * prepared is set, and an I/O error or close clears it again. Public methods are synchronized on
 * the instance, so writes from the stream thread never interleave with close. Every state change
 * reaches the listener through a Handler on the main looper.
 */
package com.beltatro.adas.utils;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.norvatra.utils.LogUtil;
import com.jieli.lib.dv.control.player.RealtimeStream;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Records the live stream on the phone when the device has no card: the video frames go, as
 * they arrive, into one file under external storage "recordtest" (the folder FileListActivity
 * lists), ".mjpeg" for JPEG frames and ".h264" for H264. Audio is not kept. The listener is
 * called on the main thread.
 */
public class VideoRecord {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnRecordStateListener listener;
    private File folder;
    private OutputStream out;
    private boolean prepared;

    public synchronized void prepare(OnRecordStateListener listener) {
        this.listener = listener;
        folder = new File(Environment.getExternalStorageDirectory(), "recordtest");
        // If the folder cannot be made, the error is posted and prepared stays false.
        if (!folder.isDirectory() && !folder.mkdirs()) {
            notifyError("cannot create " + folder);
            return;
        }
        prepared = true;
        final OnRecordStateListener l = listener;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                l.onPrepared();
            }
        });
    }

    public synchronized boolean write(int type, byte[] data) {
        if (!prepared || data == null) return false;
        // Audio counts as accepted but is discarded, so the caller sees no failure.
        if (type == RealtimeStream.TYPE_AUDIO_PCM) return true;
        try {
            // The first frame's type picks the extension; later frames go to the same file
            // whatever their type. The name is REC_ plus the date and time to the second.
            if (out == null) {
                String name = "REC_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date())
                        + (type == RealtimeStream.TYPE_VIDEO_JPEG ? ".mjpeg" : ".h264");
                // Buffering batches many small frame writes; the last bytes reach the file when
                // closeFile closes the stream.
                out = new BufferedOutputStream(new FileOutputStream(new File(folder, name)));
            }
            out.write(data);
            return true;
        } catch (IOException e) {
            // An error ends the recording: the file is closed, the error is posted, and later
            // writes return false until prepare is called again.
            prepared = false;
            closeFile();
            notifyError(e.getMessage());
            return false;
        }
    }

    public synchronized void close() {
        // Ignored when not prepared, so onStop is posted once per recording and never after an
        // error has already ended it.
        if (!prepared) return;
        prepared = false;
        closeFile();
        final OnRecordStateListener l = listener;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                l.onStop();
            }
        });
    }

    /**
     * Forgets the stream after closing, so the next recording opens a new file; close errors are
     * only logged.
     */
    private void closeFile() {
        if (out != null) {
            try {
                out.close();
            } catch (IOException e) {
                LogUtil.e("close record failed: " + e.getMessage());
            }
            out = null;
        }
    }

    private void notifyError(final String error) {
        final OnRecordStateListener l = listener;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                l.onError(error);
            }
        });
    }
}
