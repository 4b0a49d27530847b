/*
 * Wraps a list of PlayListBean under one type. It keeps the reference it is given, so later
 * changes to that list show through.
 */
package com.beltatro.adas.bean;

import java.util.List;

/**
 * 语音播放列表
 */
public class AutoPlayBean {

    List<PlayListBean> playListBeans;

    public AutoPlayBean(List<PlayListBean> playListBeans) {
        this.playListBeans = playListBeans;
    }

    public List<PlayListBean> getPlayListBeans() {
        return playListBeans;
    }

    public void setPlayListBeans(List<PlayListBean> playListBeans) {
        this.playListBeans = playListBeans;
    }
}
