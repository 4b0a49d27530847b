package com.beltatro.adas.bean;

/**
 * One MsgView item (type 1 = voice, 2 = video, 3 = photo, and its url); posted on EventBus when tapped.
 */
public class PlayUrlTypeBean {
    private int type;
    private String url;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
