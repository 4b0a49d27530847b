// Plain stand-in for the JieLi media codec (not available): converts a raw video cover (RGB, 3
// bytes a pixel, as the device stand-in sends it) into JPEG on a worker thread, and reports the
// result to OnFrameCodecListener. It is plain Java, so there is no native library to load.
package com.jieli.media.codec;

import android.graphics.Bitmap;

import com.jieli.media.codec.bean.MediaMeta;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FrameCodec {
    interface LibLoader {
        void loadLibrary(String libName);
    }

    static final LibLoader sLocalLibLoader = new LibLoader() {
        @Override
        public void loadLibrary(String libName) {
            System.loadLibrary(libName);
        }
    };
    private static boolean sLoaded;

    public interface OnFrameCodecListener {
        void onCompleted(byte[] jpg, MediaMeta meta);

        void onError(String msg);
    }

    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private volatile OnFrameCodecListener listener;

    static synchronized void loadLibrariesOnce(LibLoader loader) {
        if (!sLoaded) {
            // The stand-in codec is plain Java: nothing to load.
            sLoaded = true;
        }
    }

    public void setOnFrameCodecListener(OnFrameCodecListener listener) {
        this.listener = listener;
    }

    /** Queues the conversion; false when the picture does not match its size. */
    public boolean convertToJPG(final byte[] rgb, final int width, final int height, final String path) {
        if (rgb == null || width <= 0 || height <= 0 || rgb.length != width * height * 3 || worker.isShutdown()) {
            return false;
        }
        worker.execute(new Runnable() {
            @Override
            public void run() {
                OnFrameCodecListener l = listener;
                try {
                    int[] argb = new int[width * height];
                    for (int i = 0; i < argb.length; i++) {
                        argb[i] = 0xff000000 | (rgb[i * 3] & 0xff) << 16 | (rgb[i * 3 + 1] & 0xff) << 8
                                | (rgb[i * 3 + 2] & 0xff);
                    }
                    Bitmap bitmap = Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
                    ByteArrayOutputStream jpg = new ByteArrayOutputStream();
                    boolean ok = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpg);
                    bitmap.recycle();
                    if (l != null) {
                        if (ok) {
                            l.onCompleted(jpg.toByteArray(), new MediaMeta(path));
                        } else {
                            l.onError("jpeg encoding failed: " + path);
                        }
                    }
                } catch (RuntimeException e) {
                    if (l != null) l.onError(e.toString());
                }
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
        worker.shutdownNow();
    }
}
