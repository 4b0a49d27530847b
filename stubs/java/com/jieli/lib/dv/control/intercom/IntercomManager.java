// Plain stand-in for the JieLi DV SDK (not available): sends the microphone sound of the
// intercom to the device's speaker port (DeviceCamera.INTERCOM_PORT) over TCP, from a sending
// thread fed by writeData. A failed connection or write is reported to OnSocketErrorListener.
package com.jieli.lib.dv.control.intercom;

import android.util.Log;

import com.jieli.lib.dv.control.device.DashCamDevice;
import com.jieli.lib.dv.control.player.DeviceCamera;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class IntercomManager {
    private static final String TAG = "IntercomManager";
    private static IntercomManager instance;

    public interface OnSocketErrorListener {
        void onError(int code);
    }

    private final String ip;
    private final BlockingQueue<byte[]> queue = new LinkedBlockingQueue<>(50);
    private volatile OnSocketErrorListener onSocketErrorListener;
    private volatile Thread sender;

    private IntercomManager(String ip) {
        this.ip = ip;
    }

    public static synchronized IntercomManager getInstance(String ip) {
        if (instance == null || !instance.ip.equals(ip)) {
            if (instance != null) instance.release();
            instance = new IntercomManager(ip);
        }
        return instance;
    }

    public void setOnSocketErrorListener(OnSocketErrorListener listener) {
        onSocketErrorListener = listener;
    }

    public synchronized void initSendThread() {
        if (sender != null) return;
        queue.clear();
        sender = new Thread("IntercomManager") {
            @Override
            public void run() {
                send(this);
            }
        };
        sender.setDaemon(true);
        sender.start();
    }

    private void send(Thread self) {
        Socket s = new Socket();
        try {
            if (!DashCamDevice.isOnThisMachine(ip)) throw new IOException(ip + " is not on this machine");
            DeviceCamera.startIfLocal(ip);
            s.connect(new InetSocketAddress(ip, DeviceCamera.INTERCOM_PORT), 3000);
            OutputStream out = s.getOutputStream();
            while (sender == self) {
                byte[] data = queue.poll(200, TimeUnit.MILLISECONDS);
                if (data != null) out.write(data);
            }
        } catch (IOException e) {
            Log.e(TAG, "intercom failed: " + e);
            OnSocketErrorListener l = onSocketErrorListener;
            if (sender == self && l != null) l.onError(-1);
        } catch (InterruptedException ignored) {
        } finally {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Queues sound for the device; dropped when nothing is sending or the queue is full. */
    public void writeData(byte[] data) {
        if (sender != null && data != null) queue.offer(data);
    }

    public synchronized void stopSendDataThread() {
        Thread t = sender;
        sender = null;
        if (t != null) t.interrupt();
    }

    public void release() {
        stopSendDataThread();
        onSocketErrorListener = null;
        synchronized (IntercomManager.class) {
            if (instance == this) instance = null;
        }
    }
}
