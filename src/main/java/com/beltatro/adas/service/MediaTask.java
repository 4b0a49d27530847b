/*
 * Runs download jobs one at a time on its own thread: tryToStartTask queues them, run blocks on
 * the queue until one arrives, and download fetches the file over HTTP from the connected device's
 * IP. The body is streamed into a .part file beside the target and renamed only after all of it is
 * written, so the target name only ever appears complete. Any failure deletes the .part file. The
 * result goes to the handler from setUIHandler, if one is set when the job ends.
 */
package com.beltatro.adas.service;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.norvatra.utils.LogUtil;
import com.beltatro.adas.App;
import com.beltatro.adas.bean.FileInfo;
import com.beltatro.adas.bean.MediaTaskInfo;
import com.beltatro.adas.utils.AppUtils;
import com.beltatro.adas.utils.ClientManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Works through the device media jobs one after another. Op 163 downloads the file from the
 * device (port 8080) into the app's download folder for its camera, under the name the live view
 * checks, and tells the UI handler with MSG_DOWNLOAD_OK (obj = the saved path) or
 * MSG_DOWNLOAD_FAILED (obj = the FileInfo).
 */
public class MediaTask extends Thread {

    public static final int OP_DOWNLOAD = 163;
    public static final int MSG_DOWNLOAD_OK = 0x0B00;
    public static final int MSG_DOWNLOAD_FAILED = 0x0B01;

    /**
     * The queue is unbounded, so offer does not turn jobs away while the thread is busy with a
     * download.
     */
    private final BlockingQueue<MediaTaskInfo> tasks = new LinkedBlockingQueue<>();
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(5, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();
    private Handler uiHandler;

    public MediaTask(Context context, String name) {
        super(name);
    }

    public void setUIHandler(Handler handler) {
        this.uiHandler = handler;
    }

    /**
     * Jobs with no FileInfo are dropped here, which lets download read info without a null check.
     */
    public void tryToStartTask(MediaTaskInfo taskInfo) {
        if (taskInfo != null && taskInfo.getInfo() != null) {
            tasks.offer(taskInfo);
        }
    }

    @Override
    public void run() {
        while (!isInterrupted()) {
            MediaTaskInfo task;
            try {
                // Blocks until a job is queued; an interrupt while waiting sets the flag again and
                // ends the loop.
                task = tasks.take();
            } catch (InterruptedException e) {
                interrupt();
                break;
            }
            if (task.getOp() == OP_DOWNLOAD) {
                download(task.getInfo());
            } else {
                LogUtil.w("MediaTask: unknown op " + task.getOp());
            }
        }
    }

    private void download(FileInfo info) {
        App app = App.getInstance();
        String ip = ClientManager.getClient().getConnectedIP();
        File dir = new File(AppUtils.splicingFilePath(app.getAppName(), app.getUUID(),
                AppUtils.checkCameraDir(info), "Download"));
        File target = new File(dir, AppUtils.getDownloadFilename(info));
        File part = new File(dir, target.getName() + ".part");
        boolean ok = false;
        // With no IP, or a folder that cannot be made, no request is sent and the job reports
        // failure.
        if (!TextUtils.isEmpty(ip) && (dir.isDirectory() || dir.mkdirs())) {
            Request request = new Request.Builder().url(AppUtils.formatUrl(ip, 8080, info.getPath())).build();
            try (Response response = client.newCall(request).execute()) {
                ResponseBody body = response.body();
                if (response.isSuccessful() && body != null) {
                    InputStream in = body.byteStream();
                    try (OutputStream out = new FileOutputStream(part)) {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) > 0) {
                            out.write(buffer, 0, n);
                        }
                    }
                    // A failed rename also counts as failure, and the .part file is then removed
                    // below.
                    ok = part.renameTo(target);
                } else {
                    LogUtil.e("download " + info.getPath() + ": HTTP " + response.code());
                }
            } catch (IOException e) {
                LogUtil.e("download " + info.getPath() + " failed: " + e.getMessage());
            }
        }
        if (!ok) {
            part.delete();
        }
        if (uiHandler != null) {
            // Success carries the saved path, and failure the FileInfo, so the receiver knows
            // which file did not arrive.
            uiHandler.obtainMessage(ok ? MSG_DOWNLOAD_OK : MSG_DOWNLOAD_FAILED,
                    ok ? target.getPath() : info).sendToTarget();
        }
    }
}
