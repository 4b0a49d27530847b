// Plain stand-in for the JieLi media codec (not available): what a converted picture belongs to.
package com.jieli.media.codec.bean;

public class MediaMeta {
    private final String path;

    public MediaMeta(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
