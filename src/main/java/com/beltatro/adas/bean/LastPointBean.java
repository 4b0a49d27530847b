/*
 * Holds the last known position of a track as latitude and longitude doubles, under a status code
 * and message, all read through getters.
 */
package com.beltatro.adas.bean;

/**
 * Reply of app/track/getLastPoint: {code, message, data:{latitude, longitude}}.
 */
public class LastPointBean {
    private int code;
    private String message;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public DataBean getData() {
        return data;
    }

    /**
     * Coordinates are doubles here, while Points and EdogsBeanX keep theirs as strings.
     */
    public static class DataBean {
        private double latitude;
        private double longitude;

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }
    }
}
