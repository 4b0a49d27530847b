package com.beltatro.adas.bean;

import java.util.List;

/**
 * Media of one kind to play: type 1 = voice, 2 = video, 3 = photo.
 */
public class PlayListBean {
    private int type;
    private List<String> urlList;

    public PlayListBean(int type, List<String> urlList) {
        this.type = type;
        this.urlList = urlList;
    }

    public int getType() {
        return type;
    }

    public List<String> getUrlList() {
        return urlList;
    }
}
