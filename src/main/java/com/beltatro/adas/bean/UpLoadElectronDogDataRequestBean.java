/*
 * Groups lon and lat as strings, a long useId, an int type and an image File, all set once by the
 * constructor with no accessors. The File holds a path, not the image bytes.
 */
package com.beltatro.adas.bean;

import java.io.File;
import java.io.Serializable;

public class UpLoadElectronDogDataRequestBean implements Serializable {

    private String lon;
    private String lat;
    private long useId;
    private int type;
    private File imageFile;

    public UpLoadElectronDogDataRequestBean(String lon, String lat, long useId, int type, File imageFile) {

        this.lon = lon;
        this.lat = lat;
        this.useId = useId;
        this.type=type;
        this.imageFile = imageFile;
    }
}
