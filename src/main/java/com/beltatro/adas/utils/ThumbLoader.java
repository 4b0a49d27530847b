/*
 * Caches cover bitmaps in one process-wide LruCache keyed by path. The least recently used entries
 * are evicted once the total pixel bytes pass 4 MB.
 */
package com.beltatro.adas.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Memory cache of video covers, by the path they are saved under.
 */
public class ThumbLoader {

    private static ThumbLoader instance;

    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            // Sizes are in bytes, so 4,194,304 bounds memory rather than the count: a 320x240
            // ARGB_8888 bitmap is 307,200 bytes, so about 13 fit.
            return value.getByteCount();
        }
    };

    public static synchronized ThumbLoader getInstance() {
        if (instance == null) {
            instance = new ThumbLoader();
        }
        return instance;
    }

    public void addBitmap(String path, Bitmap bitmap) {
        // LruCache throws on a null key or value, so these are skipped.
        if (path != null && bitmap != null) {
            cache.put(path, bitmap);
        }
    }

    public Bitmap getBitmap(String path) {
        return path == null ? null : cache.get(path);
    }

    public void release() {
        cache.evictAll();
        synchronized (ThumbLoader.class) {
            instance = null;
        }
    }
}
