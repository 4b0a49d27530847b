// Plain stand-in for the dash cam's camera side (the device and the JieLi SDK are not available).
// It runs on this machine, at the device address, the TCP ports the app and the SDK stand-in use:
// the live streams (2224 front, 2225 rear), the video covers (2226), the intercom speaker (2228)
// and the screen projection input (2229). Every picture is made at run time: a moving bar over a
// colour that changes with time, sent as JPEG frames or as H264-like access units (SPS, PPS and
// an IDR slice each second, P slices between).
package com.jieli.lib.dv.control.player;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.jieli.lib.dv.control.device.DashCamDevice;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;

public final class DeviceCamera {
    private static final String TAG = "DeviceCamera";
    public static final int FRONT_PORT = 2224;
    public static final int REAR_PORT = 2225;
    public static final int COVER_PORT = 2226;
    public static final int INTERCOM_PORT = 2228;
    public static final int PROJECTION_PORT = 2229;
    private static final int COVER_WIDTH = 160;
    private static final int COVER_HEIGHT = 90;
    private static final int MAX_FPS = 10;

    private static String runningAt;
    private static final List<String> pendingCovers = new ArrayList<>();

    private DeviceCamera() {
    }

    /**
     * Starts the camera at address once, when address is the stand-in device on this machine, and
     * follows the device's commands to learn which covers were asked for.
     */
    public static synchronized void startIfLocal(String address) {
        if (address == null || address.equals(runningAt) || !address.equals(DashCamDevice.getDeviceAddress())
                || !DashCamDevice.isOnThisMachine(address)) {
            return;
        }
        try {
            InetAddress bind = InetAddress.getByName(address);
            serve(new ServerSocket(FRONT_PORT, 4, bind));
            serve(new ServerSocket(REAR_PORT, 4, bind));
            serve(new ServerSocket(COVER_PORT, 4, bind));
            serve(new ServerSocket(INTERCOM_PORT, 4, bind));
            serve(new ServerSocket(PROJECTION_PORT, 4, bind));
            runningAt = address;
            DashCamDevice.setOnCommandListener(new DashCamDevice.OnCommandListener() {
                @Override
                public void onCommand(String topic, Map<String, String> params) {
                    if ("MULTI_COVER_FIGURE".equals(topic)) {
                        String list = params == null ? null : params.get("path_list");
                        requestCovers(TextUtils.isEmpty(list) ? null : Arrays.asList(list.split(";")));
                    }
                }
            });
        } catch (IOException e) {
            Log.e(TAG, "camera not started at " + address + ": " + e);
        }
    }

    /** The device's answer to a cover request: the next cover connection sends these files. */
    private static void requestCovers(List<String> paths) {
        synchronized (pendingCovers) {
            pendingCovers.clear();
            if (paths != null) pendingCovers.addAll(paths);
        }
    }

    private static void serve(final ServerSocket server) {
        Thread acceptor = new Thread("DeviceCamera-" + server.getLocalPort()) {
            @Override
            public void run() {
                while (true) {
                    try {
                        final Socket s = server.accept();
                        Thread worker = new Thread(getName() + "-client") {
                            @Override
                            public void run() {
                                try {
                                    handle(server.getLocalPort(), s);
                                } catch (IOException e) {
                                    // The app closed the connection.
                                } finally {
                                    try {
                                        s.close();
                                    } catch (IOException ignored) {
                                    }
                                }
                            }
                        };
                        worker.setDaemon(true);
                        worker.start();
                    } catch (IOException e) {
                        Log.e(TAG, "accept failed: " + e);
                        return;
                    }
                }
            }
        };
        acceptor.setDaemon(true);
        acceptor.start();
    }

    private static void handle(int port, Socket s) throws IOException {
        if (port == COVER_PORT) {
            sendCovers(new DataOutputStream(s.getOutputStream()));
        } else if (port == INTERCOM_PORT || port == PROJECTION_PORT) {
            take(port, s.getInputStream());
        } else {
            String request = new BufferedReader(new InputStreamReader(s.getInputStream(), "US-ASCII")).readLine();
            String[] p = request == null ? new String[0] : request.split(" ");
            if (p.length < 5 || !"RTS".equals(p[0])) throw new IOException("bad request " + request);
            int width = Integer.parseInt(p[2]) > 0 ? Integer.parseInt(p[2]) : 640;
            int height = Integer.parseInt(p[3]) > 0 ? Integer.parseInt(p[3]) : 480;
            int fps = Math.max(1, Math.min(MAX_FPS, Integer.parseInt(p[4])));
            sendStream(new DataOutputStream(s.getOutputStream()), "0".equals(p[1]), width, height, fps,
                    port == REAR_PORT);
        }
    }

    private static void sendStream(DataOutputStream out, boolean jpeg, int width, int height, int fps,
                                   boolean rear) throws IOException {
        long start = System.currentTimeMillis();
        Random random = new Random();
        for (int n = 0; ; n++) {
            byte[] frame;
            if (jpeg) {
                ByteArrayOutputStream jpg = new ByteArrayOutputStream();
                Bitmap bitmap = Bitmap.createBitmap(picture(width, height, n, rear), width, height,
                        Bitmap.Config.ARGB_8888);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, jpg);
                bitmap.recycle();
                frame = jpg.toByteArray();
            } else {
                frame = accessUnit(n % fps == 0, width, height, random);
            }
            out.writeByte(jpeg ? RealtimeStream.TYPE_VIDEO_JPEG : RealtimeStream.TYPE_VIDEO_H264);
            out.writeInt(n);
            out.writeLong(System.currentTimeMillis() - start);
            out.writeInt(frame.length);
            out.write(frame);
            out.flush();
            pause(1000 / fps);
        }
    }

    /** ARGB pixels: a colour that turns with the frame number and a white bar moving across. */
    private static int[] picture(int width, int height, int n, boolean rear) {
        int[] pixels = new int[width * height];
        int bg = 0xff000000 | ((n * 3) % 256) << 16 | (rear ? 0x40 : 0x90) << 8 | (255 - (n * 5) % 256);
        int bar = (n * 8) % width;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = Math.abs(x - bar) < width / 20 ? 0xffffffff : bg;
            }
        }
        return pixels;
    }

    /** An Annex B access unit: SPS and PPS before each IDR slice; slice data is filler. */
    private static byte[] accessUnit(boolean key, int width, int height, Random random) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (key) {
            nal(out, new byte[]{0x67, 0x42, 0x00, 0x1f, (byte) (width >> 8), (byte) width,
                    (byte) (height >> 8), (byte) height});
            nal(out, new byte[]{0x68, (byte) 0xce, 0x3c, (byte) 0x80});
        }
        byte[] slice = new byte[(key ? 4000 : 800) + random.nextInt(200)];
        random.nextBytes(slice);
        for (int i = 1; i < slice.length; i++) {
            // Keeps start codes out of the slice data.
            if (slice[i] == 0) slice[i] = 1;
        }
        slice[0] = (byte) (key ? 0x65 : 0x41);
        nal(out, slice);
        return out.toByteArray();
    }

    private static void nal(ByteArrayOutputStream out, byte[] nal) {
        out.write(0);
        out.write(0);
        out.write(0);
        out.write(1);
        out.write(nal, 0, nal.length);
    }

    private static void sendCovers(DataOutputStream out) throws IOException {
        List<String> paths;
        synchronized (pendingCovers) {
            paths = new ArrayList<>(pendingCovers);
            pendingCovers.clear();
        }
        for (String path : paths) {
            int[] argb = picture(COVER_WIDTH, COVER_HEIGHT, path.hashCode() & 0xff, path.contains("/DCIM/2"));
            byte[] rgb = new byte[argb.length * 3];
            for (int i = 0; i < argb.length; i++) {
                rgb[i * 3] = (byte) (argb[i] >> 16);
                rgb[i * 3 + 1] = (byte) (argb[i] >> 8);
                rgb[i * 3 + 2] = (byte) argb[i];
            }
            out.writeInt(COVER_WIDTH);
            out.writeInt(COVER_HEIGHT);
            out.writeUTF(path);
            out.writeInt(rgb.length);
            out.write(rgb);
        }
        out.flush();
    }

    /** The device's speaker and screen: takes the intercom sound or projected pictures. */
    private static void take(int port, InputStream in) throws IOException {
        byte[] buffer = new byte[4096];
        long total = 0;
        int n;
        while ((n = in.read(buffer)) > 0) {
            total += n;
        }
        Log.i(TAG, (port == INTERCOM_PORT ? "intercom" : "projection") + " ended, " + total + " bytes taken");
    }

    /** Waits in real time (SystemClock.sleep follows the test clock under Robolectric). */
    private static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
