/*
 * Carries two flags, isSwitchVideo and isAutoRecordVideo, both false until their setters run,
 * since no constructor takes them.
 */
package com.beltatro.adas.bean;

public class PagerChangeEvent {

    private boolean isSwitchVideo;

    private boolean isAutoRecordVideo;

    public boolean isSwitchVideo() {
        return isSwitchVideo;
    }

    public void setSwitchVideo(boolean switchVideo) {
        isSwitchVideo = switchVideo;
    }

    public boolean isAutoRecordVideo() {
        return isAutoRecordVideo;
    }

    public void setAutoRecordVideo(boolean autoRecordVideo) {
        isAutoRecordVideo = autoRecordVideo;
    }
}
