/*
 * Holds a found device's Wi-Fi IP, mode and SSID, with plain accessors.
 */
package com.beltatro.adas.bean;

/**
 * 搜索到的设备（IP、模式、名称）
 * mode 1 = STA
 */
public class DeviceBean {

    private String wifiIP;
    /**
     * Stays 0 until setMode is called, which is neither the STA value nor a set mode.
     */
    private int mode;
    private String wifiSSID;

    public String getWifiIP() {
        return wifiIP;
    }

    public void setWifiIP(String wifiIP) {
        this.wifiIP = wifiIP;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public String getWifiSSID() {
        return wifiSSID;
    }

    public void setWifiSSID(String wifiSSID) {
        this.wifiSSID = wifiSSID;
    }
}
