package com.norvatra.utils.voice;

/**
 * Why a VoiceTask failed: the MediaPlayer error codes (what, extra), or -1 and the exception text
 * when the clip could not be opened.
 */
public class VoiceError {
    private int what;
    private int extra;
    private String message;

    public VoiceError(int what, int extra, String message) {
        this.what = what;
        this.extra = extra;
        this.message = message;
    }

    @Override
    public String toString() {
        return "VoiceError{what=" + what + ", extra=" + extra + ", message='" + message + "'}";
    }
}
