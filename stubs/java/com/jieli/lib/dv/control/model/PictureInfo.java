// Plain stand-in for the JieLi DV SDK (not available): size and file of one video cover.
package com.jieli.lib.dv.control.model;

public class PictureInfo {
    private final int width;
    private final int height;
    private final String path;

    public PictureInfo(int width, int height, String path) {
        this.width = width;
        this.height = height;
        this.path = path;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getPath() {
        return path;
    }

    @Override
    public String toString() {
        return "PictureInfo{width=" + width + ", height=" + height + ", path='" + path + "'}";
    }
}
