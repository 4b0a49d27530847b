// Stand-in for the JieLi DV SDK (not available): callback of a command sent by DeviceClient.
package com.jieli.lib.dv.control.connect.response;

/**
 * code 1: the command was written to the device; any other value: it was not sent.
 */
public interface SendResponse {
    void onResponse(Integer code);
}
