package com.beltatro.adas.bean;

/**
 * One track point: {lat, lon, timestamp}, uploaded to app/track/upLocation and read back from
 * app/track/getHistory.
 */
public class Points {
    private String lat;
    private String lon;
    private long timestamp;

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLon() {
        return lon;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
