// Plain stand-in for the JieLi DV SDK (not available): base of the clients that read a data
// stream from the device over TCP (live stream, video covers). A subclass reads its own packets
// in readStream; this class connects, runs the reading thread and closes. When the device is the
// stand-in on this machine, its camera (DeviceCamera) is started first.
package com.jieli.lib.dv.control.player;

import android.util.Log;

import com.jieli.lib.dv.control.device.DashCamDevice;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public abstract class IStreamClient {
    private static final String TAG = "IStreamClient";

    private volatile Socket socket;
    private volatile boolean receiving;

    /** Connects to port on ip (the set device address when ip is null) and starts reading. */
    boolean create(final int port, String ip) {
        close();
        final String host = ip != null ? ip : DashCamDevice.getDeviceAddress();
        if (!DashCamDevice.isOnThisMachine(host)) {
            Log.e(TAG, "device " + host + " is not on this machine");
            return false;
        }
        DeviceCamera.startIfLocal(host);
        final Socket s = new Socket();
        socket = s;
        receiving = true;
        Thread reader = new Thread(getClass().getSimpleName() + "-" + port) {
            @Override
            public void run() {
                try {
                    s.connect(new InetSocketAddress(host, port), 3000);
                    onConnected(s.getOutputStream());
                    readStream(new DataInputStream(new BufferedInputStream(s.getInputStream())));
                    // 5: the device ended the stream.
                    if (socket == s) onStateChanged(5);
                } catch (IOException | RuntimeException e) {
                    // A stream closed on purpose ends quietly.
                    if (socket == s) onError(-1, e.toString());
                } finally {
                    if (socket == s) {
                        receiving = false;
                        socket = null;
                    }
                    try {
                        s.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        };
        reader.setDaemon(true);
        reader.start();
        return true;
    }

    /** Sends the request the device expects once connected. */
    void onConnected(OutputStream out) throws IOException {
    }

    abstract void readStream(DataInputStream in) throws IOException;

    boolean close() {
        Socket s = socket;
        socket = null;
        receiving = false;
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
                return false;
            }
        }
        return true;
    }

    boolean isStreaming() {
        return receiving;
    }

    void onStateChanged(int state) {
    }

    void onError(int code, String msg) {
    }
}
