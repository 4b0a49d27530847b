package com.norvatra.utils.voice;

/**
 * One voice clip for VoiceManager to play: its id, its url and the listener told of its progress.
 */
public class VoiceTask {
    private int id;
    private String url;
    private VoiceListener listener;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public VoiceListener getListener() {
        return listener;
    }

    public void setListener(VoiceListener listener) {
        this.listener = listener;
    }

    @Override
    public String toString() {
        return "VoiceTask{id=" + id + ", url='" + url + "'}";
    }
}
