// Stand-in for the JieLi DV SDK (not available): connection state of DeviceClient.
package com.jieli.lib.dv.control.connect.listener;

/**
 * status: 0 connected, 1 closed, -1 lost by an error, 3 connect failed, 4 connect timed out.
 */
public interface OnConnectStateListener {
    void onStateChanged(Integer status);
}
