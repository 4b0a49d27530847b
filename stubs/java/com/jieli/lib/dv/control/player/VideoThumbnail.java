// Plain stand-in for the JieLi DV SDK (not available): the client of the device's video-cover
// port. The device sends the covers the app asked for, each as width (int), height (int), path
// (UTF), length (int) and the picture (RGB, 3 bytes a pixel), then closes. Each cover goes to
// the OnFrameListener on the reading thread.
package com.jieli.lib.dv.control.player;

import com.jieli.lib.dv.control.model.PictureInfo;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

public class VideoThumbnail extends IStreamClient {
    private volatile OnFrameListener onFrameListener;

    @Override
    public boolean create(int port, String ip) {
        return super.create(port, ip);
    }

    public void setOnFrameListener(OnFrameListener listener) {
        onFrameListener = listener;
    }

    public boolean isReceiving() {
        return isStreaming();
    }

    @Override
    public boolean close() {
        return super.close();
    }

    @Override
    void readStream(DataInputStream in) throws IOException {
        // The app may set the listener just after create; no cover is read before it is there.
        while (onFrameListener == null && isStreaming()) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
        while (isStreaming()) {
            int width;
            try {
                width = in.readInt();
            } catch (EOFException e) {
                return;
            }
            int height = in.readInt();
            String path = in.readUTF();
            byte[] data = new byte[in.readInt()];
            in.readFully(data);
            OnFrameListener l = onFrameListener;
            if (l != null) l.onFrame(data, new PictureInfo(width, height, path));
        }
    }
}
