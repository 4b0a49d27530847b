package com.beltatro.adas.utils;

import com.norvatra.utils.LogUtil;
import com.beltatro.adas.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Takes a photo from the live stream when the device has no card: a JPEG frame is saved as it is
 * into the app's download folder for the current camera. H264 frames can't be saved as a picture.
 */
public class VideoCapture {

    private OnVideoCaptureListener listener;

    public void setOnCaptureListener(OnVideoCaptureListener listener) {
        this.listener = listener;
    }

    public void capture(byte[] frame) {
        OnVideoCaptureListener l = listener;
        if (frame == null || frame.length < 2 || (frame[0] & 0xff) != 0xff || (frame[1] & 0xff) != 0xd8) {
            if (l != null) l.onFailed();
            return;
        }
        App app = App.getInstance();
        File dir = new File(AppUtils.splicingFilePath(app.getAppName(), app.getUUID(), app.getCameraDir(), "Download"));
        File file = new File(dir, "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + ".jpg");
        FileOutputStream out = null;
        try {
            if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("cannot create " + dir);
            out = new FileOutputStream(file);
            out.write(frame);
            if (l != null) l.onCompleted();
        } catch (IOException e) {
            LogUtil.e("capture failed: " + e.getMessage());
            if (l != null) l.onFailed();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public void destroy() {
        listener = null;
    }
}
