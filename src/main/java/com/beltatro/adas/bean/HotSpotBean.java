/*
 * Holds SSID, PWD and AUTH strings set once by the constructor, with no accessors.
 */
package com.beltatro.adas.bean;

public class HotSpotBean {

    private String SSID;
    private String PWD;
    private String AUTH;

    public HotSpotBean(String SSID, String PWD, String AUTH) {
        this.SSID = SSID;
        this.PWD = PWD;
        this.AUTH = AUTH;
    }
}
