/*
 * Static helpers only, with a private constructor so no instance is made. The copy streams a raw
 * resource into a file in 4 KB chunks and logs errors rather than throwing them.
 */
package com.beltatro.adas.utils;

import android.content.Context;
import android.support.annotation.RawRes;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers of the camera-detection pipeline.
 */
public final class FileUtils {
    private static final String TAG = "FileUtils";

    private FileUtils() {
    }

    /**
     * Copies a raw resource to targetPath, creating its folders and replacing any file there.
     * A failure is logged.
     */
    public static void copyFileFromRawToOthers(Context context, @RawRes int id, String targetPath) {
        File target = new File(targetPath);
        File parent = target.getParentFile();
        // getParentFile is null for a bare file name. A failed mkdirs is not checked here; it
        // surfaces as an IOException from FileOutputStream.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getResources().openRawResource(id);
            out = new FileOutputStream(target);
            byte[] buffer = new byte[4096];
            int read;
            // read returns -1 at the end; only the bytes actually read are written, so the last
            // partial chunk is not padded.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            Log.e(TAG, "copy to " + targetPath + " failed", e);
        } finally {
            // Close errors are logged and not rethrown, so the caller never sees them.
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "close failed", e);
            }
        }
    }
}
