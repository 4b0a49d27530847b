package com.beltatro.adas.bean;

/**
 * EventBus command from the device screen to its live view: 12 photo, 13 record, 14 emergency
 * save.
 */
public class EventBean {
    private int code;

    public EventBean(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
