// Plain stand-in for the JieLi DV SDK (not available): the client of the device's live stream.
// Once connected it asks for "RTS <format> <width> <height> <fps>" (format 0 JPEG when a
// resolution was set, else 1 H264), then reads packets: type (1 byte: TYPE_*), sequence (int),
// timestamp (long, ms), length (int), payload. Video and audio go to the registered listeners on
// the reading thread; the first frame reports state 1 (front) or 2 (rear), the end state 5.
package com.jieli.lib.dv.control.player;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RealtimeStream extends IStreamClient {
    public static final int TYPE_VIDEO_JPEG = 1;
    public static final int TYPE_VIDEO_H264 = 2;
    public static final int TYPE_AUDIO_PCM = 3;

    private final List<OnRealTimeListener> listeners = new CopyOnWriteArrayList<>();
    private int width;
    private int height;
    private int frameRate = 30;
    private int sampleRate = 8000;
    private int port;

    public void setResolution(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    @Override
    public boolean create(int port, String ip) {
        this.port = port;
        return super.create(port, ip);
    }

    @Override
    public boolean close() {
        return super.close();
    }

    public void registerPlayerListener(OnRealTimeListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void unregisterPlayerListener(OnRealTimeListener listener) {
        listeners.remove(listener);
    }

    @Override
    void onConnected(OutputStream out) throws IOException {
        int format = width > 0 && height > 0 ? 0 : 1;
        String request = "RTS " + format + " " + width + " " + height + " " + frameRate + "\n";
        out.write(request.getBytes(Charset.forName("US-ASCII")));
        out.flush();
    }

    @Override
    void readStream(DataInputStream in) throws IOException {
        boolean started = false;
        while (isStreaming()) {
            int type = in.readUnsignedByte();
            long sequence = in.readInt() & 0xffffffffL;
            long timestamp = in.readLong();
            byte[] data = new byte[in.readInt()];
            in.readFully(data);
            for (OnRealTimeListener l : listeners) {
                if (type == TYPE_AUDIO_PCM) {
                    l.onAudio(type, 1, data, sequence, timestamp);
                } else {
                    l.onVideo(type, 1, data, sequence, timestamp);
                }
            }
            if (!started && type != TYPE_AUDIO_PCM) {
                started = true;
                onStateChanged(port == DeviceCamera.REAR_PORT ? 2 : 1);
            }
        }
    }

    @Override
    void onStateChanged(int state) {
        for (OnRealTimeListener l : listeners) {
            l.onStateChanged(state);
        }
    }

    @Override
    void onError(int code, String msg) {
        for (OnRealTimeListener l : listeners) {
            l.onError(code, msg);
        }
    }
}
