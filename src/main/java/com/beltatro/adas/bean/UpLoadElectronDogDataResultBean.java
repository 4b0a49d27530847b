package com.beltatro.adas.bean;

/**
 * Reply of the app/traffic/upload picture upload: {code, message}, code 0 being success.
 */
public class UpLoadElectronDogDataResultBean {
    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
