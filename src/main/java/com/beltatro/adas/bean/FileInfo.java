package com.beltatro.adas.bean;

import android.text.TextUtils;

/**
 * One media file on the device's card, as the device lists it: path on the card, "video" or
 * "photo", the camera ("0" front, "1" rear), creation time ("yyyy-MM-dd HH:mm:ss") and, for
 * videos, the length in seconds. Two entries are the same file when their paths are equal.
 */
public class FileInfo {
    private String path;
    private String type;
    private String cameraType;
    private String createTime;
    private int duration;

    public String getPath() {
        return path;
    }

    public boolean isVideo() {
        return "video".equals(type);
    }

    public String getCameraType() {
        return cameraType;
    }

    public String getCreateTime() {
        return createTime;
    }

    public int getDuration() {
        return duration;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FileInfo)) return false;
        return TextUtils.equals(path, ((FileInfo) o).path);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }

    @Override
    public String toString() {
        return "FileInfo{path='" + path + "', type='" + type + "', cameraType='" + cameraType
                + "', createTime='" + createTime + "', duration=" + duration + "}";
    }
}
