/*
 * Holds the device's type name, bump-recording support flag and stream format, with plain
 * accessors.
 */
package com.beltatro.adas.bean;

/**
 * 设备描述信息（设备类型、是否支持碰撞录像、实时流格式）
 */
public class DeviceDesc {

    private String device_type;
    private boolean support_bumping;
    /**
     * Starts at 1, so an unset value reads as 1, while the other two fields start as null and
     * false.
     */
    private int videoType = 1;

    public String getDevice_type() {
        return device_type;
    }

    public void setDevice_type(String device_type) {
        this.device_type = device_type;
    }

    public boolean isSupport_bumping() {
        return support_bumping;
    }

    public void setSupport_bumping(boolean support_bumping) {
        this.support_bumping = support_bumping;
    }

    public int getVideoType() {
        return videoType;
    }

    public void setVideoType(int videoType) {
        this.videoType = videoType;
    }

    @Override
    public String toString() {
        // An unset device_type prints inside the quotes as device_type='null'.
        return "DeviceDesc{device_type='" + device_type + "', support_bumping=" + support_bumping
                + ", videoType=" + videoType + "}";
    }
}
