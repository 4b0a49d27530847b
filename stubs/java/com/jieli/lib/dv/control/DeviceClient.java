// Stand-in for the JieLi DV SDK (not available): the client that talks to the dash cam over its
// control connection (one JSON message a line over TCP). The device answering it on this machine
// is the stand-in com.jieli.lib.dv.control.device.DashCamDevice.
package com.jieli.lib.dv.control;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.jieli.lib.dv.control.connect.listener.OnConnectStateListener;
import com.jieli.lib.dv.control.connect.response.SendResponse;
import com.jieli.lib.dv.control.device.DashCamDevice;
import com.jieli.lib.dv.control.json.bean.NotifyInfo;
import com.jieli.lib.dv.control.receiver.listener.OnNotifyListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Unlike the SDK's client, which reaches the camera over its Wi-Fi, connect accepts only an
 * address of this machine and first powers on the in-process DashCamDevice at that address. Each
 * command goes out as one JSON line, in call order, on the single sender thread. A reader thread
 * turns each line the device sends into a NotifyInfo and posts it to the main thread. A
 * SendResponse code of 1 only means that the line was written; the device's verdict arrives later
 * in its notification.
 */
public class DeviceClient {
    private static final String TAG = "DeviceClient";
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final int CONNECT_TIMEOUT = 5000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService sender = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "DeviceClient-sender");
            t.setDaemon(true);
            return t;
        }
    });
    private final List<OnConnectStateListener> stateListeners = new CopyOnWriteArrayList<>();
    private final List<OnNotifyListener> notifyListeners = new CopyOnWriteArrayList<>();
    private final Gson gson = new Gson();
    private final Object postLock = new Object();

    private volatile Socket socket;
    private volatile String connectedIP;

    /**
     * Connects to the device's control port; the outcome is reported to the state listeners
     * (0 connected, 3 failed, 4 timed out).
     */
    public void connect(final String ip) {
        sender.execute(new Runnable() {
            @Override
            public void run() {
                if (isConnected()) {
                    if (ip != null && ip.equals(connectedIP)) return;
                    closeSocket();
                }
                // Any address off this machine is refused with state 3, so this client never
                // reaches a camera on the network.
                if (TextUtils.isEmpty(ip) || !DashCamDevice.isOnThisMachine(ip)) {
                    Log.e(TAG, "refusing to connect to " + ip + ": not an address of this machine");
                    postState(3);
                    return;
                }
                DashCamDevice.startIfLocal(ip);
                Socket s = new Socket();
                try {
                    s.connect(new InetSocketAddress(ip, DashCamDevice.CTP_PORT), CONNECT_TIMEOUT);
                } catch (SocketTimeoutException e) {
                    postState(4);
                    return;
                } catch (IOException e) {
                    Log.e(TAG, "connect " + ip + " failed: " + e);
                    postState(3);
                    return;
                }
                socket = s;
                connectedIP = ip;
                startReader(s);
                postState(0);
            }
        });
    }

    private void startReader(final Socket s) {
        Thread reader = new Thread("DeviceClient-reader") {
            @Override
            public void run() {
                int state = 1;
                try {
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), UTF8));
                    String line;
                    while ((line = in.readLine()) != null) {
                        final NotifyInfo info = gson.fromJson(line, NotifyInfo.class);
                        if (info == null) continue;
                        info.setParams(info.getParams());
                        synchronized (postLock) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    for (OnNotifyListener l : notifyListeners) {
                                        l.onNotify(info);
                                    }
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    state = -1;
                }
                // Only a socket still in use reports its loss; disconnect() reports on its own.
                if (socket == s) {
                    socket = null;
                    connectedIP = null;
                    postState(state);
                }
                // The device ended the connection (or it broke): this side closes too.
                try {
                    s.close();
                } catch (IOException ignored) {
                }
            }
        };
        reader.setDaemon(true);
        reader.start();
    }

    private void postState(final int state) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (OnConnectStateListener l : stateListeners) {
                    l.onStateChanged(state);
                }
            }
        });
    }

    private void closeSocket() {
        Socket s = socket;
        socket = null;
        connectedIP = null;
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    public boolean isConnected() {
        Socket s = socket;
        return s != null && s.isConnected() && !s.isClosed();
    }

    public String getConnectedIP() {
        return isConnected() ? connectedIP : null;
    }

    public void disconnect() {
        boolean was = isConnected();
        closeSocket();
        if (was) postState(1);
    }

    /** Closes the connection and drops every listener. */
    public void release() {
        closeSocket();
        stateListeners.clear();
        notifyListeners.clear();
        sender.shutdown();
    }

    public void registerConnectStateListener(OnConnectStateListener listener) {
        if (listener != null && !stateListeners.contains(listener)) stateListeners.add(listener);
    }

    public void unregisterConnectStateListener(OnConnectStateListener listener) {
        stateListeners.remove(listener);
    }

    public void registerNotifyListener(OnNotifyListener listener) {
        if (listener != null && !notifyListeners.contains(listener)) notifyListeners.add(listener);
    }

    public void unregisterNotifyListener(OnNotifyListener listener) {
        notifyListeners.remove(listener);
    }

    private void send(final String topic, final String op, final Map<String, String> params, final SendResponse response) {
        final Map<String, Object> msg = new HashMap<>();
        msg.put("topic", topic);
        msg.put("op", op);
        msg.put("params", params == null ? new HashMap<String, String>() : params);
        sender.execute(new Runnable() {
            @Override
            public void run() {
                // The answer to a command is posted only after its response, so the app sees
                // "sent" before the device's notification.
                synchronized (postLock) {
                    int code = -1;
                    Socket s = socket;
                    if (s != null && !s.isClosed()) {
                        try {
                            OutputStream out = s.getOutputStream();
                            out.write((gson.toJson(msg) + "\n").getBytes(UTF8));
                            out.flush();
                            code = 1;
                        } catch (IOException e) {
                            Log.e(TAG, "send " + topic + " failed: " + e);
                        }
                    }
                    final int result = code;
                    if (response != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                response.onResponse(result);
                            }
                        });
                    }
                }
            }
        });
    }

    private static Map<String, String> params(String... kv) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            map.put(kv[i], kv[i + 1]);
        }
        return map;
    }

    public void tryToKeepAlive(SendResponse response) {
        send("CTP_KEEP_ALIVE", "PUT", null, response);
    }

    public void tryToAccessDevice(String appVersion, SendResponse response) {
        send("APP_ACCESS", "PUT", params("type", "1", "ver", appVersion), response);
    }

    public void tryToRequestRecordState(SendResponse response) {
        send("VIDEO_CTRL", "GET", null, response);
    }

    public void tryToOpenRTStream(int cameraType, int format, int w, int h, int fps, SendResponse response) {
        send(cameraType == 2 ? "OPEN_PULL_RT_STREAM" : "OPEN_RT_STREAM", "PUT",
                params("format", format + "", "w", w + "", "h", h + "", "fps", fps + ""), response);
    }

    public void tryToCloseRTStream(int cameraType, SendResponse response) {
        send(cameraType == 2 ? "CLOSE_PULL_RT_STREAM" : "CLOSE_RT_STREAM", "PUT", params("status", "1"), response);
    }

    public void tryToSaveCycVideo(SendResponse response) {
        send("VIDEO_CYC_SAVEFILE", "PUT", null, response);
    }

    public void tryToScreenShotTask(boolean open, int w, int h, int fps, SendResponse response) {
        send("SCREEN_PROJECTION", "PUT", params("status", open ? "1" : "0", "w", w + "", "h", h + "", "fps", fps + ""), response);
    }

    public void tryToRequestMediaFiles(int cameraType, SendResponse response) {
        send(cameraType == 2 ? "BEHIND_MEDIA_FILES_LIST" : "FORWARD_MEDIA_FILES_LIST", "GET", null, response);
    }

    public void tryToRequestVideoCover(List<String> paths, SendResponse response) {
        send("MULTI_COVER_FIGURE", "PUT", params("path_list", paths == null ? "" : TextUtils.join(";", paths)), response);
    }

    public void tryToRecordVideo(boolean start, SendResponse response) {
        send("VIDEO_CTRL", "PUT", params("status", start ? "1" : "0"), response);
    }

    public void tryToTakePhoto(SendResponse response) {
        send("PHOTO_CTRL", "PUT", null, response);
    }

    public void tryToRTIntercom(boolean open, SendResponse response) {
        send("RT_TALK_CTL", "PUT", params("status", open ? "1" : "0"), response);
    }

    public void tryToSetRearVideoParams(int w, int h, int format, SendResponse response) {
        send("PULL_VIDEO_PARAM", "PUT", params("w", w + "", "h", h + "", "format", format + ""), response);
    }

    public void tryToSetFrontVideoParams(int w, int h, int format, int fps, SendResponse response) {
        send("VIDEO_PARAM", "PUT", params("w", w + "", "h", h + "", "format", format + "", "fps", fps + ""), response);
    }
}
