/*
 * A message object whose content depends on which constructor built it: a count with a message, a
 * list of auto-play gossip entries, an autoPlay flag, or a message alone. Fields the chosen
 * constructor does not set keep their defaults of 0, false or null until a setter changes them.
 * toString prints every field, including gossipsHandList, which is declared further down.
 */
package com.beltatro.adas.bean;

import java.io.Serializable;
import java.util.List;

public class Event implements Serializable {
    private int autoPlayVoideCount;
    private String msg;
    private boolean autoPlay;
    private List<GossipData.DataBean.BlockBean.GossipsBean> gossipsAutoList;

    public Event(int autoPlayVoideCount, String msg) {
        this.autoPlayVoideCount = autoPlayVoideCount;
        this.msg = msg;
    }

    @Override
    public String toString() {
        // The lists print through their own toString, so each entry's output depends on
        // GossipsBean.
        return "Event{" +
                "autoPlayVoideCount=" + autoPlayVoideCount +
                ", autoPlay=" + autoPlay +
                ", msg='" + msg + '\'' +
                ", gossipsAutoList=" + gossipsAutoList +
                ", gossipsHandList=" + gossipsHandList +
                '}';
    }

    public int getAutoPlayVoideCount() {
        return autoPlayVoideCount;
    }

    public void setAutoPlayVoideCount(int autoPlayVoideCount) {
        this.autoPlayVoideCount = autoPlayVoideCount;
    }

    /**
     * Keeps the given list reference; count stays 0 and msg null.
     */
    public Event(List<GossipData.DataBean.BlockBean.GossipsBean> gossipsAutoList) {
        this.gossipsAutoList = gossipsAutoList;
    }

    public List<GossipData.DataBean.BlockBean.GossipsBean> getGossipsAutoList() {
        return gossipsAutoList;
    }

    public void setGossipsAutoList(List<GossipData.DataBean.BlockBean.GossipsBean> gossipsAutoList) {
        this.gossipsAutoList = gossipsAutoList;
    }

    public List<GossipData.DataBean.BlockBean.GossipsBean> getGossipsHandList() {
        return gossipsHandList;
    }

    public void setGossipsHandList(List<GossipData.DataBean.BlockBean.GossipsBean> gossipsHandList) {
        this.gossipsHandList = gossipsHandList;
    }

    /**
     * No constructor fills this list; it is set only through setGossipsHandList.
     */
    private List<GossipData.DataBean.BlockBean.GossipsBean> gossipsHandList;

    /**
     * Sets autoPlay only; msg, the count and both lists keep their defaults.
     */
    public Event(int type, boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public Event(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }
}
