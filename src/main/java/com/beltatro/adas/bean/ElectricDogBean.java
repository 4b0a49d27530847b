package com.beltatro.adas.bean;

import java.util.List;

/**
 * One geohash block of the app/traffic/getData reply: {version, edogs:[EdogsBeanX]}.
 */
public class ElectricDogBean {
    private long version;
    private List<EdogsBeanX> edogs;

    public long getVersion() {
        return version;
    }

    public List<EdogsBeanX> getEdogs() {
        return edogs;
    }
}
