package com.beltatro.adas.bean;

/**
 * EventBus command for App: code 1 creates the location services.
 */
public class LocationEvents {
    private int code;

    public LocationEvents(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
