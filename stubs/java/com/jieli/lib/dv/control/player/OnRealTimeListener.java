// Plain stand-in for the JieLi DV SDK (not available): callbacks of the live stream.
package com.jieli.lib.dv.control.player;

public interface OnRealTimeListener {
    void onVideo(int type, int channel, byte[] data, long sequence, long timestamp);

    void onAudio(int type, int channel, byte[] data, long sequence, long timestamp);

    void onStateChanged(int state);

    void onError(int code, String message);
}
