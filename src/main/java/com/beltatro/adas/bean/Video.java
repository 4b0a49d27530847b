/*
 * Holds one local video for a list: a display name, a path, an absolute path and a decoded
 * thumbnail. The caller fills each of these through its setter.
 */
package com.beltatro.adas.bean;

import android.graphics.Bitmap;

/**
 * A local video file listed by FileListActivity, with its thumbnail.
 */
public class Video {
    private String name;
    private String path;
    private String absolutePath;
    /**
     * The thumbnail is a full Bitmap held in memory for as long as this object is referenced.
     */
    private Bitmap ivThumbnail;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setAbsolutePath(String absolutePath) {
        this.absolutePath = absolutePath;
    }

    public Bitmap getIvThumbnail() {
        return ivThumbnail;
    }

    public void setIvThumbnail(Bitmap ivThumbnail) {
        this.ivThumbnail = ivThumbnail;
    }
}
