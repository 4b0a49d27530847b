package com.beltatro.adas.utils;

import com.jieli.lib.dv.control.player.VideoThumbnail;

/**
 * The one receiver of the device's video covers; it is created again after each close.
 */
public class ThumbnailManager {

    private static VideoThumbnail instance;

    public static synchronized VideoThumbnail getInstance() {
        if (instance == null) {
            instance = new VideoThumbnail();
        }
        return instance;
    }
}
