package com.beltatro.adas.bean;

import java.io.Serializable;

/**
 * One speed camera of a block: {lat, lon, type}; stored with SpUtil.putList.
 */
public class EdogsBeanX implements Serializable {
    private String lat;
    private String lon;
    private int type;

    public String getLat() {
        return lat;
    }

    public String getLon() {
        return lon;
    }

    public int getType() {
        return type;
    }
}
