/*
 * Builds media bytes in memory from a number: a one-second 8 kHz 16-bit mono sine WAV, a 160×96
 * PNG, and a ten-frame Motion-JPEG AVI whose chunk sizes are summed before a single buffer is
 * filled. Every picture comes from frame, whose background hue follows n mod 12 and whose dark bar
 * moves one tenth of the width per step, and encode writes it as PNG or JPEG through ImageIO.
 */
package com.beltatro.adas.server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Part of the backend stand-in: makes the media files a traffic regulation points to (its voice
 * as a WAV tone, its photo as a PNG, its video as a Motion-JPEG AVI), each drawn from a number so
 * that regulations differ.
 */
class Media {
    private static final int WIDTH = 160;
    private static final int HEIGHT = 96;

    /**
     * One second of a sine tone, 8 kHz 16-bit mono PCM.
     */
    static byte[] wav(int frequency) {
        int rate = 8000;
        ByteBuffer b = ByteBuffer.allocate(44 + rate * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put(ascii("RIFF")).putInt(36 + rate * 2).put(ascii("WAVE"));
        b.put(ascii("fmt ")).putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2)
                .putShort((short) 2).putShort((short) 16);
        b.put(ascii("data")).putInt(rate * 2);
        for (int i = 0; i < rate; i++) {
            b.putShort((short) (Math.sin(2 * Math.PI * frequency * i / rate) * 8000));
        }
        return b.array();
    }

    static byte[] png(int n) {
        return encode(frame(n, 0), "png");
    }

    /**
     * Ten frames at 5 fps of a bar moving across the picture.
     */
    static byte[] avi(int n) {
        int count = 10;
        List<byte[]> frames = new ArrayList<>();
        int largest = 0;
        for (int i = 0; i < count; i++) {
            byte[] jpeg = encode(frame(n, i), "jpg");
            frames.add(jpeg);
            largest = Math.max(largest, jpeg.length);
        }
        int movi = 4;
        for (byte[] f : frames) {
            movi += 8 + f.length + (f.length & 1);
        }
        int hdrl = 4 + 8 + 56 + 8 + 4 + 8 + 56 + 8 + 40;
        int riff = 4 + 8 + hdrl + 8 + movi + 8 + 16 * count;
        ByteBuffer b = ByteBuffer.allocate(8 + riff).order(ByteOrder.LITTLE_ENDIAN);
        b.put(ascii("RIFF")).putInt(riff).put(ascii("AVI "));
        b.put(ascii("LIST")).putInt(hdrl).put(ascii("hdrl"));
        b.put(ascii("avih")).putInt(56).putInt(200000).putInt(largest * 5).putInt(0).putInt(0x10).putInt(count)
                .putInt(0).putInt(1).putInt(largest).putInt(WIDTH).putInt(HEIGHT).putInt(0).putInt(0).putInt(0).putInt(0);
        b.put(ascii("LIST")).putInt(4 + 8 + 56 + 8 + 40).put(ascii("strl"));
        b.put(ascii("strh")).putInt(56).put(ascii("vids")).put(ascii("MJPG")).putInt(0).putShort((short) 0)
                .putShort((short) 0).putInt(0).putInt(1).putInt(5).putInt(0).putInt(count).putInt(largest).putInt(-1)
                .putInt(0).putShort((short) 0).putShort((short) 0).putShort((short) WIDTH).putShort((short) HEIGHT);
        b.put(ascii("strf")).putInt(40).putInt(40).putInt(WIDTH).putInt(HEIGHT).putShort((short) 1).putShort((short) 24)
                .put(ascii("MJPG")).putInt(WIDTH * HEIGHT * 3).putInt(0).putInt(0).putInt(0).putInt(0);
        b.put(ascii("LIST")).putInt(movi).put(ascii("movi"));
        for (byte[] f : frames) {
            b.put(ascii("00dc")).putInt(f.length).put(f);
            if ((f.length & 1) == 1) {
                b.put((byte) 0);
            }
        }
        b.put(ascii("idx1")).putInt(16 * count);
        int offset = 4;
        for (byte[] f : frames) {
            b.put(ascii("00dc")).putInt(0x10).putInt(offset).putInt(f.length);
            offset += 8 + f.length + (f.length & 1);
        }
        return b.array();
    }

    private static BufferedImage frame(int n, int step) {
        BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor((n % 12) / 12f, 0.6f, 0.9f));
        g.fillRect(0, 0, WIDTH, HEIGHT);
        g.setColor(Color.WHITE);
        g.fillOval(WIDTH / 2 - 30, HEIGHT / 2 - 30, 60, 60);
        g.setColor(Color.DARK_GRAY);
        g.fillRect(step * WIDTH / 10, HEIGHT - 12, WIDTH / 10, 12);
        g.dispose();
        return image;
    }

    private static byte[] encode(BufferedImage image, String format) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, format, out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static byte[] ascii(String fourcc) {
        return fourcc.getBytes(StandardCharsets.US_ASCII);
    }
}
