// Plain stand-in for the Wi-Fi dash cam itself (the hardware can't be had). It runs in this
// process on the address the setting names (system property adas.device, default 127.0.0.1),
// never off this machine: it answers discovery (UDP 3889), the SDK client's commands on its control
// port (TCP 3333, one JSON message a line) with the notifications the app expects, keeps its state
// (access, recording, camera, SD card, projection, intercom, video parameters) and serves its
// media list and files over HTTP on port 8080 from sample files it makes itself.
package com.jieli.lib.dv.control.device;

import android.util.Log;

import com.google.gson.Gson;
import com.jieli.lib.dv.control.json.bean.NotifyInfo;
import com.jieli.lib.dv.control.player.DeviceCamera;
import com.jieli.lib.dv.control.utils.Code;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

/**
 * The card is the folder adas-dashcam under java.io.tmpdir. Power-on seeds it with two videos and
 * one photo for each camera folder that has no media. The videos are Motion-JPEG files of coloured
 * test frames, not footage. All three ports bind only to the single address from adas.device. Each
 * control connection's lines are handled under the device lock. Apart from CTP_KEEP_ALIVE and
 * APP_ACCESS, a command from a connection that does not hold access gets NO_ACCESS. Every command
 * that reaches command() is then passed to the OnCommandListener.
 */
public class DashCamDevice {
    private static final String TAG = "DashCamDevice";
    private static final Charset UTF8 = Charset.forName("UTF-8");
    public static final int DISCOVERY_PORT = 3889;
    public static final int CTP_PORT = 3333;
    public static final int HTTP_PORT = 8080;
    public static final String LIST_NAME = "media_list.json";

    /** Told of every command the device has handled; the stream side of the stand-in hooks in here. */
    public interface OnCommandListener {
        void onCommand(String topic, Map<String, String> params);
    }

    private static final Map<String, DashCamDevice> devices = new HashMap<>();
    private static volatile OnCommandListener commandListener;

    private final Gson gson = new Gson();
    private final String address;
    private final File root;
    private final List<Conn> conns = new CopyOnWriteArrayList<>();
    private Conn accessHolder;
    private DatagramSocket udp;
    private ServerSocket ctp;
    private HttpServer http;

    // device state
    private boolean sdcardOnline = true;
    private final boolean rearCamera = true;
    private int currentCamera = 1;
    private boolean recording;
    private long recordStart;
    private int recordCamera = 1;
    private boolean projection;
    private boolean rtVoice;
    private final int[] frontParam = {1280, 720, 0, 30};   // w, h, format, fps
    private final int[] rearParam = {640, 480, 0, 30};
    private final String uuid;
    private int photoCount;

    public static String getDeviceAddress() {
        return System.getProperty("adas.device", "127.0.0.1");
    }

    /** True only for a loopback address or an address of one of this machine's interfaces. */
    public static boolean isOnThisMachine(String ip) {
        try {
            InetAddress a = InetAddress.getByName(ip);
            return a.isLoopbackAddress() || NetworkInterface.getByInetAddress(a) != null;
        } catch (IOException e) {
            return false;
        }
    }

    public static void startIfLocal(String ip) {
        if (ip != null && ip.equals(getDeviceAddress()) && isOnThisMachine(ip)) {
            start();
        }
    }

    /** Switches the device at the set address on (once per process and address). */
    public static synchronized DashCamDevice start() {
        String address = getDeviceAddress();
        DashCamDevice device = devices.get(address);
        if (device == null) {
            device = new DashCamDevice(address, new File(System.getProperty("java.io.tmpdir"), "adas-dashcam"));
            devices.put(address, device);
            device.powerOn();
            // The camera side is part of the device: it listens (and follows the commands) from power-on.
            DeviceCamera.startIfLocal(address);
        }
        return device;
    }

    /** The device at the set address, once it is on. */
    public static synchronized DashCamDevice getInstance() {
        return devices.get(getDeviceAddress());
    }

    public static void setOnCommandListener(OnCommandListener listener) {
        commandListener = listener;
    }

    private DashCamDevice(String address, File root) {
        this.address = address;
        this.root = root;
        // The uuid sent in discovery replies and in the UUID notification comes from the card
        // folder's path, so it stays the same across runs that use the same tmpdir.
        this.uuid = "DC" + Integer.toHexString(root.getAbsolutePath().hashCode() & 0xffffff).toUpperCase(Locale.US);
    }

    /** The file on the card for a device path such as /DCIM/1/x.JPG (null if outside the card). */
    public File getFile(String devicePath) {
        File f = new File(root, devicePath.replaceAll("/+", "/"));
        try {
            if (!f.getCanonicalPath().startsWith(root.getCanonicalPath())) return null;
        } catch (IOException e) {
            return null;
        }
        return f;
    }

    public File getRoot() {
        return root;
    }

    public synchronized boolean isRecording() {
        return recording;
    }

    // ---------------------------------------------------------------- power on

    private void powerOn() {
        makeSampleFiles();
        try {
            InetAddress bind = InetAddress.getByName(address);
            udp = new DatagramSocket(new InetSocketAddress(bind, DISCOVERY_PORT));
            ctp = new ServerSocket(CTP_PORT, 8, bind);
            http = HttpServer.create(new InetSocketAddress(bind, HTTP_PORT), 8);
        } catch (IOException e) {
            Log.e(TAG, "device could not open its ports on " + address + ": " + e);
        }
        if (udp != null) daemon("DashCam-discovery", new Runnable() {
            @Override
            public void run() {
                answerDiscovery();
            }
        });
        if (ctp != null) daemon("DashCam-ctp", new Runnable() {
            @Override
            public void run() {
                acceptClients();
            }
        });
        if (http != null) {
            http.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    serveFile(exchange);
                }
            });
            // Started from a daemon thread, so the server's own thread is a daemon too and the
            // device never keeps the process alive.
            daemon("DashCam-http", new Runnable() {
                @Override
                public void run() {
                    http.start();
                }
            });
        }
    }

    private static void daemon(String name, Runnable r) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    private void answerDiscovery() {
        byte[] buf = new byte[512];
        while (!udp.isClosed()) {
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            try {
                udp.receive(p);
                String msg = new String(p.getData(), 0, p.getLength(), UTF8);
                if (!msg.startsWith("MSSDP_SEARCH")) continue;
                byte[] reply = ("MSSDP_NOTIFY " + uuid).getBytes(UTF8);
                udp.send(new DatagramPacket(reply, reply.length, p.getSocketAddress()));
            } catch (IOException e) {
                Log.e(TAG, "discovery: " + e);
            }
        }
    }

    private void acceptClients() {
        while (!ctp.isClosed()) {
            try {
                final Conn c = new Conn(ctp.accept());
                conns.add(c);
                daemon("DashCam-client", new Runnable() {
                    @Override
                    public void run() {
                        c.serve();
                    }
                });
            } catch (IOException e) {
                Log.e(TAG, "accept: " + e);
            }
        }
    }

    // ---------------------------------------------------------------- control connection

    private class Conn {
        final Socket socket;
        OutputStream out;

        Conn(Socket socket) {
            this.socket = socket;
        }

        void serve() {
            try {
                out = socket.getOutputStream();
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), UTF8));
                String line;
                while ((line = in.readLine()) != null) {
                    NotifyInfo cmd = gson.fromJson(line, NotifyInfo.class);
                    if (cmd != null && cmd.getTopic() != null) handle(this, cmd);
                }
            } catch (Exception e) {
                Log.w(TAG, "client gone: " + e);
            }
            conns.remove(this);
            synchronized (DashCamDevice.this) {
                if (accessHolder == this) {
                    accessHolder = null;
                    rtVoice = false;
                    projection = false;
                }
            }
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }

        void notify(String topic, int errorType, Map<String, String> params) {
            Map<String, Object> msg = new LinkedHashMap<>();
            msg.put("topic", topic);
            msg.put("op", "NOTIFY");
            msg.put("errorType", errorType);
            msg.put("params", params == null ? new HashMap<String, String>() : params);
            try {
                synchronized (this) {
                    out.write((gson.toJson(msg) + "\n").getBytes(UTF8));
                    out.flush();
                }
            } catch (IOException e) {
                Log.w(TAG, "notify " + topic + " failed: " + e);
            }
        }
    }

    private static Map<String, String> map(String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    private void handle(Conn c, NotifyInfo cmd) {
        String topic = cmd.getTopic();
        Map<String, String> p = cmd.getParams() == null ? new HashMap<String, String>() : cmd.getParams();
        synchronized (this) {
            if ("CTP_KEEP_ALIVE".equals(topic)) {
                c.notify(topic, Code.SUCCESS, null);
                return;
            }
            if ("APP_ACCESS".equals(topic)) {
                access(c);
                return;
            }
            if (accessHolder != c) {
                c.notify(topic, Code.NO_ACCESS, null);
                return;
            }
            command(c, topic, p);
        }
        OnCommandListener l = commandListener;
        if (l != null) l.onCommand(topic, p);
    }

    /** One app at a time: a second client is refused while another holds access. */
    private void access(Conn c) {
        if (accessHolder != null && accessHolder != c && conns.contains(accessHolder)) {
            c.notify("APP_ACCESS", Code.SUCCESS, map("status", "0"));
            // A refused phone leaves the camera's Wi-Fi, which ends its connection: the refusal is
            // the last the device sends it.
            try {
                c.socket.shutdownOutput();
            } catch (IOException ignored) {
            }
            return;
        }
        accessHolder = c;
        c.notify("UUID", Code.SUCCESS, map("uuid", uuid));
        c.notify("DEV_DESC", Code.SUCCESS, map("device_type", "1", "support_bumping", "1",
                "video_type", frontParam[2] + ""));
        c.notify("SD_STATUS", Code.SUCCESS, map("online", sdcardOnline ? "1" : "0"));
        c.notify("VIDEO_PARAM", Code.SUCCESS, videoParam(frontParam));
        c.notify("PULL_VIDEO_PARAM", Code.SUCCESS, videoParam(rearParam));
        c.notify("PULL_VIDEO_STATUS", Code.SUCCESS, map("status", rearCamera ? "1" : "0"));
        c.notify("VIDEO_CTRL", Code.SUCCESS, map("status", recording ? "1" : "0", "path", dir(recordCamera)));
        c.notify("RT_TALK_CTL", Code.SUCCESS, map("status", rtVoice ? "1" : "0"));
        c.notify("SCREEN_PROJECTION", Code.SUCCESS, map("status", projection ? "1" : "0"));
        c.notify("APP_ACCESS", Code.SUCCESS, map("status", "1"));
    }

    private static Map<String, String> videoParam(int[] v) {
        return map("w", v[0] + "", "h", v[1] + "", "format", v[2] + "", "fps", v[3] + "", "rate", "8000");
    }

    private static String dir(int camera) {
        return "/DCIM/" + (camera == 2 ? 2 : 1) + "/";
    }

    private void command(Conn c, String topic, Map<String, String> p) {
        switch (topic) {
            case "OPEN_RT_STREAM":
            case "OPEN_PULL_RT_STREAM": {
                boolean rear = topic.equals("OPEN_PULL_RT_STREAM");
                if (rear && !rearCamera) {
                    c.notify(topic, Code.REAR_NOT_SUPPORTED, null);
                    break;
                }
                currentCamera = rear ? 2 : 1;
                int[] v = rear ? rearParam : frontParam;
                c.notify(topic, Code.SUCCESS, map("w", num(p.get("w"), v[0]) + "", "h", num(p.get("h"), v[1]) + "",
                        "format", num(p.get("format"), v[2]) + "", "fps", num(p.get("fps"), v[3]) + ""));
                break;
            }
            case "CLOSE_RT_STREAM":
            case "CLOSE_PULL_RT_STREAM":
                c.notify(topic, Code.SUCCESS, map("status", "1"));
                break;
            case "VIDEO_PARAM":
            case "PULL_VIDEO_PARAM": {
                int[] v = topic.equals("VIDEO_PARAM") ? frontParam : rearParam;
                v[0] = num(p.get("w"), v[0]);
                v[1] = num(p.get("h"), v[1]);
                v[2] = num(p.get("format"), v[2]);
                v[3] = num(p.get("fps"), v[3]);
                c.notify(topic, Code.SUCCESS, videoParam(v));
                break;
            }
            case "VIDEO_CTRL":
                if (!p.containsKey("status")) {
                    c.notify(topic, Code.SUCCESS, map("status", recording ? "1" : "0", "path", dir(recordCamera)));
                } else if (!sdcardOnline) {
                    c.notify(topic, Code.NO_SDCARD, null);
                } else if ("1".equals(p.get("status"))) {
                    if (!recording) {
                        recording = true;
                        recordStart = System.currentTimeMillis();
                        recordCamera = currentCamera;
                    }
                    c.notify(topic, Code.SUCCESS, map("status", "1", "path", dir(recordCamera)));
                } else {
                    c.notify(topic, Code.SUCCESS, map("status", "0", "path", dir(recordCamera)));
                    if (recording) {
                        recording = false;
                        // No file grows while recording; the whole clip is written only when
                        // recording stops, with one frame for each second between start and stop.
                        File f = writeVideo(recordCamera, "VID", recordStart, System.currentTimeMillis());
                        c.notify("VIDEO_FINISH", Code.SUCCESS, map("status", "0", "desc", escape(entryJson(f))));
                    }
                }
                break;
            case "VIDEO_CYC_SAVEFILE":
                if (!recording) {
                    c.notify(topic, Code.NOT_RECORDING, null);
                } else {
                    // An emergency save writes a separate EMR file covering the time from record
                    // start to now, and recording goes on.
                    writeVideo(recordCamera, "EMR", recordStart, System.currentTimeMillis());
                    c.notify(topic, Code.SUCCESS, map("status", "1"));
                }
                break;
            case "PHOTO_CTRL":
                if (!sdcardOnline) {
                    c.notify(topic, Code.NO_SDCARD, null);
                } else {
                    File f = writePhoto(currentCamera, System.currentTimeMillis());
                    c.notify(topic, Code.SUCCESS, map("desc", escape(entryJson(f))));
                }
                break;
            case "FORWARD_MEDIA_FILES_LIST":
            case "BEHIND_MEDIA_FILES_LIST": {
                int camera = topic.startsWith("BEHIND") ? 2 : 1;
                if (!sdcardOnline) {
                    c.notify(topic, Code.NO_SDCARD, null);
                    break;
                }
                List<File> files = mediaFiles(camera);
                String listPath = dir(camera) + LIST_NAME;
                writeText(getFile(listPath), listJson(files));
                c.notify(topic, Code.SUCCESS, map("type", files.isEmpty() ? "0" : "1", "path", listPath));
                break;
            }
            case "MULTI_COVER_FIGURE": {
                String list = p.get("path_list");
                boolean ok = sdcardOnline && list != null && !list.isEmpty();
                c.notify(topic, ok ? Code.SUCCESS : Code.FAILED, map("status", ok ? "0" : "1"));
                break;
            }
            case "RT_TALK_CTL":
                rtVoice = "1".equals(p.get("status"));
                c.notify(topic, Code.SUCCESS, map("status", rtVoice ? "1" : "0"));
                break;
            case "SCREEN_PROJECTION":
                projection = "1".equals(p.get("status"));
                c.notify(topic, Code.SUCCESS, map("status", projection ? "1" : "0"));
                break;
            default:
                c.notify(topic, Code.UNKNOWN_TOPIC, null);
                break;
        }
    }

    /** Takes the card out (false) or puts it back (true); the app is told with SD_STATUS. */
    public void setSdcardOnline(boolean online) {
        Conn holder;
        synchronized (this) {
            sdcardOnline = online;
            if (!online) recording = false;
            holder = accessHolder;
        }
        if (holder != null) holder.notify("SD_STATUS", Code.SUCCESS, map("online", online ? "1" : "0"));
    }

    /** Drops every control connection, as when the camera goes out of range or powers off. */
    public void dropConnections() {
        for (Conn c : conns) {
            try {
                c.socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static int num(String s, int def) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return def;
        }
    }

    private static String escape(String json) {
        return json.replace("\"", "\\\"");
    }

    // ---------------------------------------------------------------- card content

    private void makeSampleFiles() {
        for (int camera = 1; camera <= 2; camera++) {
            File d = getFile(dir(camera));
            if (d.isDirectory() && !mediaFiles(camera).isEmpty()) continue;
            d.mkdirs();
            long now = System.currentTimeMillis();
            writeVideo(camera, "VID", now - 3600_000L, now - 3600_000L + 8000);
            writeVideo(camera, "VID", now - 1800_000L, now - 1800_000L + 5000);
            writePhoto(camera, now - 900_000L);
        }
    }

    private static String stamp(long time) {
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date(time));
    }

    private File unique(int camera, String name, String ext) {
        File f = getFile(dir(camera) + name + ext);
        for (int i = 1; f.exists(); i++) f = getFile(dir(camera) + name + "_" + i + ext);
        return f;
    }

    private synchronized File writePhoto(int camera, long time) {
        File f = unique(camera, "IMG_" + stamp(time), ".JPG");
        int[] v = camera == 2 ? rearParam : frontParam;
        writeBytes(f, jpegFrame(v[0], v[1], ++photoCount));
        f.setLastModified(time);
        return f;
    }

    /** A video is a Motion-JPEG stream: one JPEG frame for each second recorded (at least one). */
    private synchronized File writeVideo(int camera, String prefix, long start, long end) {
        File f = unique(camera, prefix + "_" + stamp(start), ".MJPG");
        // An 8000 ms span gives 8 frames; anything under 2000 ms gives 1.
        int seconds = (int) Math.max(1, (end - start) / 1000);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < seconds; i++) {
            byte[] frame = jpegFrame(320, 180, (int) (start / 1000) + i);
            out.write(frame, 0, frame.length);
        }
        writeBytes(f, out.toByteArray());
        f.setLastModified(start);
        return f;
    }

    /** A JPEG test picture that differs with n. */
    public static byte[] jpegFrame(int w, int h, int n) {
        BufferedImage img = new BufferedImage(Math.max(16, w), Math.max(16, h), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(Color.HSBtoRGB((n % 36) / 36f, 0.6f, 0.8f)));
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.setColor(Color.WHITE);
        int x = (n * 13) % Math.max(1, img.getWidth() - img.getWidth() / 4);
        g.fillRect(x, img.getHeight() / 3, img.getWidth() / 4, img.getHeight() / 3);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "jpg", out);
        } catch (IOException e) {
            Log.e(TAG, "jpeg: " + e);
        }
        return out.toByteArray();
    }

    private List<File> mediaFiles(int camera) {
        List<File> list = new ArrayList<>();
        File[] files = getFile(dir(camera)).listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File f : files) {
                String n = f.getName();
                if (f.isFile() && (n.endsWith(".JPG") || n.endsWith(".MJPG"))) list.add(f);
            }
        }
        return list;
    }

    /** One file entry of the media list (also the desc of PHOTO_CTRL and VIDEO_FINISH). */
    private Map<String, Object> entry(File f) {
        boolean video = f.getName().endsWith(".MJPG");
        boolean rear = f.getParentFile().getName().equals("2");
        int[] v = rear ? rearParam : frontParam;
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("path", "/DCIM/" + f.getParentFile().getName() + "/" + f.getName());
        m.put("name", f.getName());
        m.put("cameraType", rear ? "1" : "0");
        m.put("type", video ? "video" : "photo");
        m.put("video", video);
        m.put("size", f.length());
        m.put("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(f.lastModified())));
        // Duration is the count of JPEG start markers, which is the number of recorded seconds,
        // not a time read from the file.
        m.put("duration", video ? Math.max(1, f.length() > 0 ? countFrames(f) : 0) : 0);
        m.put("width", video ? 320 : v[0]);
        m.put("height", video ? 180 : v[1]);
        m.put("emergency", f.getName().startsWith("EMR"));
        return m;
    }

    private String entryJson(File f) {
        return gson.toJson(entry(f));
    }

    private String listJson(List<File> files) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (File f : files) list.add(entry(f));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("file_list", list);
        return gson.toJson(m);
    }

    /** Frames of a Motion-JPEG file: the number of JPEG start markers. */
    private static int countFrames(File f) {
        byte[] b = readBytes(f);
        int n = 0;
        for (int i = 0; b != null && i + 2 < b.length; i++) {
            if ((b[i] & 0xff) == 0xff && (b[i + 1] & 0xff) == 0xd8 && (b[i + 2] & 0xff) == 0xff) n++;
        }
        return n;
    }

    private static void writeText(File f, String text) {
        writeBytes(f, text.getBytes(UTF8));
    }

    private static void writeBytes(File f, byte[] data) {
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(data);
        } catch (IOException e) {
            Log.e(TAG, "write " + f + ": " + e);
        }
    }

    private static byte[] readBytes(File f) {
        try (InputStream in = new FileInputStream(f)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- HTTP

    private void serveFile(HttpExchange exchange) throws IOException {
        // The raw target keeps a doubled leading slash ("//DCIM/..") from being read as a host.
        String path = exchange.getRequestURI().toString();
        if (path.contains("?")) path = path.substring(0, path.indexOf('?'));
        path = URLDecoder.decode(path, "UTF-8");
        File f = "GET".equals(exchange.getRequestMethod()) && path != null ? getFile(path) : null;
        // Downloads fail with 404 while the card is out, even for files still in the folder.
        byte[] body = f != null && f.isFile() && sdcardOnline ? readBytes(f) : null;
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            String n = f.getName();
            exchange.getResponseHeaders().set("Content-Type", n.endsWith(".json") ? "application/json"
                    : n.endsWith(".JPG") ? "image/jpeg" : "video/x-motion-jpeg");
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
        exchange.close();
    }
}
