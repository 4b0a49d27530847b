// Stand-in for the JieLi DV SDK (not available): the errorType values the device stand-in reports.
package com.jieli.lib.dv.control.utils;

public class Code {
    public static final int SUCCESS = 0;
    public static final int FAILED = 1;
    public static final int NO_ACCESS = 2;
    public static final int NO_SDCARD = 3;
    public static final int BUSY = 4;
    public static final int NOT_RECORDING = 5;
    public static final int UNKNOWN_TOPIC = 6;
    public static final int REAR_OFFLINE = 15;
    public static final int REAR_NOT_SUPPORTED = 16;
    public static final int STREAM_CLOSED = 17;

    public static String getCodeDescription(int code) {
        switch (code) {
            case SUCCESS:
                return "success";
            case FAILED:
                return "failed";
            case NO_ACCESS:
                return "access not granted";
            case NO_SDCARD:
                return "no SD card";
            case BUSY:
                return "device busy, try again";
            case NOT_RECORDING:
                return "not recording";
            case UNKNOWN_TOPIC:
                return "unknown command";
            case REAR_OFFLINE:
                return "rear camera offline";
            case REAR_NOT_SUPPORTED:
                return "rear camera not supported";
            case STREAM_CLOSED:
                return "stream closed by the device";
            default:
                return "unknown error " + code;
        }
    }
}
