/*
 * Holds the media attached to a regulation. Each DataBean gives one video, voice and photo
 * resource as plain strings, next to the reply's status code.
 */
package com.beltatro.adas.bean;

import java.util.List;

/**
 * Reply of app/traffic/getRegulation: {code, data:[{videoRes, voiceRes, photoRes}]}.
 */
public class TrafficRule {
    private int code;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String videoRes;
        private String voiceRes;
        private String photoRes;

        public String getVideoRes() {
            return videoRes;
        }

        public String getVoiceRes() {
            return voiceRes;
        }

        public String getPhotoRes() {
            return photoRes;
        }
    }
}
