package com.beltatro.adas.service;

import com.norvatra.utils.LogUtil;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Local server the player reads the live stream from (tcp://127.0.0.1:port). A player that
 * connects first gets an SDP description of the stream (format 0 JPEG, otherwise H264, at the
 * frame rate, with the audio sample rate), ended by an empty line, then the video frames relayed
 * through writeVideo, each as 'V', a 4-byte length and the frame. Frames that arrive while no
 * player is connected, or faster than it reads, are dropped: it is a live stream.
 */
public class SDPServer extends Thread {

    private final int port;
    private final int format;
    private int frameRate = 30;
    private int sampleRate = 8000;
    private volatile boolean isRunning = true;
    private ServerSocket serverSocket;
    private volatile Socket client;
    private final BlockingQueue<byte[]> frames = new ArrayBlockingQueue<>(30);

    public SDPServer(int port, int format) {
        super("SDPServer");
        this.port = port;
        this.format = format;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    /**
     * Binds the port before the thread runs, so a player opened right after start finds it.
     */
    @Override
    public synchronized void start() {
        try {
            serverSocket = new ServerSocket();
            serverSocket.setReuseAddress(true);
            serverSocket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        } catch (IOException e) {
            LogUtil.e("SDPServer bind " + port + " failed: " + e.getMessage());
            isRunning = false;
            return;
        }
        super.start();
    }

    public void writeVideo(byte[] data) {
        if (isRunning && client != null && data != null) {
            frames.offer(data);
        }
    }

    @Override
    public void run() {
        while (isRunning) {
            Socket s;
            try {
                s = serverSocket.accept();
            } catch (IOException e) {
                break;
            }
            frames.clear();
            client = s;
            try {
                DataOutputStream out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
                out.write(describe().getBytes(Charset.forName("US-ASCII")));
                out.flush();
                while (isRunning) {
                    byte[] frame = frames.poll(500, TimeUnit.MILLISECONDS);
                    if (frame == null) continue;
                    out.writeByte('V');
                    out.writeInt(frame.length);
                    out.write(frame);
                    out.flush();
                }
            } catch (IOException e) {
                LogUtil.w("SDPServer player left: " + e.getMessage());
            } catch (InterruptedException e) {
                break;
            } finally {
                client = null;
                closeQuietly(s);
            }
        }
    }

    private String describe() {
        boolean jpeg = format == 0;
        return "v=0\r\n"
                + "o=- 0 0 IN IP4 127.0.0.1\r\n"
                + "s=RTS\r\n"
                + "c=IN IP4 127.0.0.1\r\n"
                + "t=0 0\r\n"
                + "m=video " + port + " TCP " + (jpeg ? 26 : 96) + "\r\n"
                + "a=rtpmap:" + (jpeg ? "26 JPEG" : "96 H264") + "/90000\r\n"
                + "a=framerate:" + frameRate + "\r\n"
                + "m=audio " + port + " TCP 97\r\n"
                + "a=rtpmap:97 L16/" + sampleRate + "/1\r\n"
                + "\r\n";
    }

    public void stopRunning() {
        isRunning = false;
        interrupt();
        try {
            if (serverSocket != null) serverSocket.close();
        } catch (IOException ignored) {
        }
        closeQuietly(client);
    }

    private static void closeQuietly(Socket s) {
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }
}
