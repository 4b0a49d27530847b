package com.beltatro.adas.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes the live stream's JPEG frames into one picture of at most the size it was set up with,
 * reusing its memory from frame to frame. H264 frames are passed over: there is no H264 decoder
 * here.
 */
public class DvrDecode {

    private int width;
    private int height;
    private Bitmap frame;
    private boolean initialized;

    public synchronized void initVideoDecode(int width, int height) {
        this.width = width;
        this.height = height;
        initialized = true;
    }

    public synchronized void startVideoDecode(byte[] data) {
        if (!initialized || data == null || data.length < 2 || (data[0] & 0xff) != 0xff || (data[1] & 0xff) != 0xd8) {
            return;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        options.inMutable = true;
        options.inBitmap = frame;
        try {
            frame = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        } catch (IllegalArgumentException e) {
            // The frame size changed: decode into a new picture.
            options.inBitmap = null;
            frame = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        }
    }

    public synchronized void releaseVideoDecode() {
        if (frame != null) {
            frame.recycle();
            frame = null;
        }
    }

    public synchronized void deInitialize() {
        initialized = false;
    }
}
