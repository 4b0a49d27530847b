/*
 * Callback for a Wi-Fi connection result, or an error as an int code.
 */
package com.beltatro.adas.utils;

import android.net.wifi.WifiInfo;

public interface OnWifiCallBack {

    public void onConnected(WifiInfo wifiInfo);

    public void onError(int message);
}
