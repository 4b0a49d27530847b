/*
 * Mirrors the phone screen to the connected device as a stream of JPEG frames. setResultData keeps
 * the capture permission intent in a static field and starts the service. onStartCommand passes it
 * to startProjection, which goes foreground and builds the projection, a worker thread, an
 * ImageReader and a mirroring virtual display that feeds the reader. Each frame reaches sendImage
 * on the worker thread, which encodes it and writes it to a socket opened on the first frame.
 * stopProjection runs on the stop command, on a failed start and in onDestroy; it releases
 * everything and broadcasts the off state when a projection had been running.
 */
package com.beltatro.adas.service;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import com.norvatra.utils.LogUtil;
import com.beltatro.adas.App;
import com.beltatro.adas.R;
import com.beltatro.adas.utils.ClientManager;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;

/**
 * Screen projection to the device. setResultData hands over the screen capture permission and
 * starts the service; it then captures the screen at 640x480 and sends each picture as JPEG
 * (4-byte length, then the picture) to the device's projection port. "service_command" 4 stops
 * it. Each change is broadcast as com.jieli.dv.running2_projection_status.
 */
public class ScreenShotService extends Service {

    private static final int CMD_STOP = 4;
    private static final int PROJECTION_PORT = 2229;
    private static final int WIDTH = 640;
    private static final int HEIGHT = 480;
    /**
     * Set by setResultData and cleared by startProjection, so one permission result starts at most
     * one projection.
     */
    private static Intent resultData;

    private MediaProjection projection;
    private VirtualDisplay virtualDisplay;
    private ImageReader imageReader;
    private HandlerThread worker;
    private Socket socket;

    /**
     * The intent must come from a capture permission granted with RESULT_OK, since startProjection
     * passes that code along with it.
     */
    public static void setResultData(Intent data) {
        resultData = data;
        App app = App.getInstance();
        app.startService(new Intent(app, ScreenShotService.class));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, or one without the extra, gives -1, which can only start a projection.
        int cmd = intent == null ? -1 : intent.getIntExtra("service_command", -1);
        if (cmd == CMD_STOP) {
            stopProjection();
            stopSelf();
        } else if (projection == null && resultData != null) {
            startProjection();
        }
        // The system does not restart the service after killing it; a restart would find no
        // permission anyway, since resultData is used up.
        return START_NOT_STICKY;
    }

    private void startProjection() {
        // Because the field is cleared before anything can fail, a failed start does not reuse the
        // same permission on the next command.
        Intent data = resultData;
        resultData = null;
        try {
            // The service goes foreground before it asks for the projection; from Android 10 the
            // foreground type must name media projection.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                nm.createNotificationChannel(new NotificationChannel("projection",
                        getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
                Notification notification = new Notification.Builder(this, "projection")
                        .setSmallIcon(R.mipmap.back_play).setContentTitle(getString(R.string.app_name)).build();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    startForeground(1, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
                } else {
                    startForeground(1, notification);
                }
            }
            MediaProjectionManager manager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            projection = manager.getMediaProjection(Activity.RESULT_OK, data);
            // A null projection is sent to the catch below, which tears down and stops the
            // service.
            if (projection == null) throw new IllegalStateException("no media projection");
            worker = new HandlerThread("ScreenShotService");
            worker.start();
            // Frame callbacks and the display run on the worker thread, which keeps encoding and
            // socket writes off the main thread.
            final Handler handler = new Handler(worker.getLooper());
            // Holds up to two frames; sendImage takes the newest and closes it, so older frames
            // are dropped under load.
            imageReader = ImageReader.newInstance(WIDTH, HEIGHT, PixelFormat.RGBA_8888, 2);
            imageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
                @Override
                public void onImageAvailable(ImageReader reader) {
                    sendImage(reader);
                }
            }, handler);
            // Mirrors the phone screen, at its own density, into the 640x480 reader surface.
            virtualDisplay = projection.createVirtualDisplay("projection", WIDTH, HEIGHT,
                    getResources().getDisplayMetrics().densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                    imageReader.getSurface(), null, handler);
            broadcastStatus(true);
        } catch (RuntimeException e) {
            LogUtil.e("projection failed: " + e.getMessage());
            stopProjection();
            stopSelf();
        }
    }

    private void sendImage(ImageReader reader) {
        Image image = reader.acquireLatestImage();
        if (image == null) return;
        try {
            Image.Plane plane = image.getPlanes()[0];
            ByteBuffer buffer = plane.getBuffer();
            // A row may be padded past 640 pixels, so the bitmap is made as wide as a padded row
            // to take the buffer and is then cropped. For example, a row stride of 2816 bytes at 4
            // bytes per pixel gives a bitmap 704 pixels wide, cut to 640.
            int rowPixels = plane.getRowStride() / plane.getPixelStride();
            Bitmap bitmap = Bitmap.createBitmap(rowPixels, HEIGHT, Bitmap.Config.ARGB_8888);
            bitmap.copyPixelsFromBuffer(buffer);
            Bitmap picture = Bitmap.createBitmap(bitmap, 0, 0, WIDTH, HEIGHT);
            ByteArrayOutputStream jpg = new ByteArrayOutputStream();
            // JPEG quality 60 of 100.
            picture.compress(Bitmap.CompressFormat.JPEG, 60, jpg);
            // The socket opens lazily with a 3 s connect timeout; with no connected device the
            // frame is dropped and the next frame tries again.
            if (socket == null) {
                String ip = ClientManager.getClient().getConnectedIP();
                if (ip == null) return;
                socket = new Socket();
                socket.connect(new InetSocketAddress(ip, PROJECTION_PORT), 3000);
            }
            // Each frame is written as a 4-byte big-endian length followed by the JPEG bytes.
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            out.writeInt(jpg.size());
            jpg.writeTo(out);
            out.flush();
        } catch (IOException | RuntimeException e) {
            // An encode or send error closes the socket, so the next frame reconnects.
            LogUtil.e("projection frame not sent: " + e.getMessage());
            closeSocket();
        } finally {
            // The image is closed on every path, including the early return, so the reader does
            // not run out of buffers.
            image.close();
        }
    }

    private void closeSocket() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            socket = null;
        }
    }

    private void stopProjection() {
        // Read first, because projection is cleared below; the off state is broadcast only when a
        // projection was running.
        boolean wasOn = projection != null;
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        if (projection != null) {
            projection.stop();
            projection = null;
        }
        if (worker != null) {
            // The socket and reader are closed on the worker thread, after any frame already
            // queued there, so they are never closed while sendImage is using them; the thread
            // then quits.
            final HandlerThread thread = worker;
            worker = null;
            new Handler(thread.getLooper()).post(new Runnable() {
                @Override
                public void run() {
                    closeSocket();
                    if (imageReader != null) {
                        imageReader.close();
                        imageReader = null;
                    }
                    thread.quit();
                }
            });
        }
        if (wasOn) {
            broadcastStatus(false);
        }
    }

    private void broadcastStatus(boolean open) {
        // Receivers read the boolean extra projection_status: true after a start, false after a
        // stop.
        Intent intent = new Intent("com.jieli.dv.running2_projection_status");
        intent.putExtra("projection_status", open);
        sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        stopProjection();
        super.onDestroy();
    }
}
