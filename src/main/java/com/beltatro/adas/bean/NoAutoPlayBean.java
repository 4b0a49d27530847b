/*
 * Wraps a list of PlayListBean under its own type. It keeps the reference it is given, so later
 * changes to that list show through.
 */
package com.beltatro.adas.bean;

import java.util.List;

/**
 * 语音播放列表
 */
public class NoAutoPlayBean {

    List<PlayListBean> playListBeans;

    public NoAutoPlayBean(List<PlayListBean> playListBeans) {
        this.playListBeans = playListBeans;
    }

    public List<PlayListBean> getPlayListBeans() {
        return playListBeans;
    }

    public void setPlayListBeans(List<PlayListBean> playListBeans) {
        this.playListBeans = playListBeans;
    }
}
