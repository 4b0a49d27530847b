// Stand-in for the JieLi DV SDK (not available): UDP discovery of the dash cam. The search goes
// only to the device address the setting names (system property adas.device, default 127.0.0.1),
// never to the broadcast address the caller passes, and never off this machine.
package com.jieli.lib.dv.control.mssdp;

import android.util.Log;

import com.jieli.lib.dv.control.device.DashCamDevice;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.Charset;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class Discovery {
    private static final String TAG = "Discovery";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    public interface OnDiscoveryListener {
        void onDiscovery(String remoteAddress, String msg);

        void onError(int code, String msg);
    }

    private final List<OnDiscoveryListener> listeners = new CopyOnWriteArrayList<>();
    private final Set<String> found = new HashSet<>();
    private DatagramSocket socket;

    public static Discovery newInstance() {
        return new Discovery();
    }

    public void registerOnDiscoveryListener(OnDiscoveryListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    /** Dropping the last listener closes the socket, so late answers are not delivered. */
    public synchronized void unregisterOnDiscoveryListener(OnDiscoveryListener listener) {
        listeners.remove(listener);
        if (listeners.isEmpty() && socket != null) {
            socket.close();
            socket = null;
        }
    }

    /**
     * Sends msg to the set device address on port; host is not used. Answers arrive through
     * onDiscovery with the address they came from, each address once.
     */
    public synchronized void doDiscovery(int port, String host, String msg) {
        String target = DashCamDevice.getDeviceAddress();
        if (!DashCamDevice.isOnThisMachine(target)) {
            error(1, "device address " + target + " is not on this machine");
            return;
        }
        DashCamDevice.startIfLocal(target);
        try {
            if (socket == null) {
                socket = new DatagramSocket();
                startReceiver(socket);
            }
            byte[] data = msg.getBytes(UTF8);
            socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(target), port));
        } catch (IOException e) {
            error(2, "discovery failed: " + e.getMessage());
        }
    }

    private void startReceiver(final DatagramSocket s) {
        Thread receiver = new Thread("Discovery-receiver") {
            @Override
            public void run() {
                byte[] buf = new byte[1024];
                while (!s.isClosed()) {
                    DatagramPacket packet = new DatagramPacket(buf, buf.length);
                    try {
                        s.receive(packet);
                    } catch (IOException e) {
                        break;
                    }
                    String address = packet.getAddress().getHostAddress();
                    String text = new String(packet.getData(), 0, packet.getLength(), UTF8);
                    // Each device is reported once per search (per instance).
                    if (!found.add(address)) continue;
                    for (OnDiscoveryListener l : listeners) {
                        l.onDiscovery(address, text);
                    }
                }
            }
        };
        receiver.setDaemon(true);
        receiver.start();
    }

    private void error(int code, String msg) {
        Log.e(TAG, msg);
        for (OnDiscoveryListener l : listeners) {
            l.onError(code, msg);
        }
    }
}
