package com.beltatro.adas.bean;

/**
 * EventBus event for one location fix, posted by LocationService.
 * location is the city code of the fix ("" when not known).
 */
public class LocationEvent {
    private double lat;
    private double lon;
    private String location;
    private float speed;
    private float bearing;
    private long timestamp;

    public LocationEvent(double lat, double lon, String location, float speed, float bearing, long timestamp) {
        this.lat = lat;
        this.lon = lon;
        this.location = location;
        this.speed = speed;
        this.bearing = bearing;
        this.timestamp = timestamp;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public String getLocation() {
        return location;
    }

    public float getSpeed() {
        return speed;
    }

    public float getBearing() {
        return bearing;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
