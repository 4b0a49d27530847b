/*
 * A mutable holder for the device state, with each stream setting kept as a front and rear pair.
 * Every field starts at a fixed default until a setter replaces it. Nothing here ties the pairs to
 * cameraType; callers choose which side to read.
 */
package com.beltatro.adas.bean;

/**
 * 设备状态（摄像头、帧率、采样率、分辨率等级、格式、录像、投屏、对讲、后视）
 * cameraType 1 = 前路, 2 = 后路；recordState 1 = 录像中, 2 = 未录像
 */
public class DeviceSettingInfo {

    /**
     * The default 1 means that, before any update, a caller checking for 2 picks the front camera;
     * PlaybackActivity, for example, then asks for the forward list.
     */
    private int cameraType = 1;
    /**
     * Both frame rates start at 30.
     */
    private int frontRate = 30;
    private int rearRate = 30;
    /**
     * Both sample rates start at 8000.
     */
    private int frontSampleRate = 8000;
    private int rearSampleRate = 8000;
    /**
     * The levels and formats of both sides start at 1.
     */
    private int frontLevel = 1;
    private int rearLevel = 1;
    private int frontFormat = 1;
    private int rearFormat = 1;
    /**
     * Starts at 2, so a new instance reads as not recording.
     */
    private int recordState = 2;
    /**
     * These three flags start false by Java's default.
     */
    private boolean openProjection;
    private boolean RTVoice;
    private boolean existRearView;

    public int getCameraType() {
        return cameraType;
    }

    public void setCameraType(int cameraType) {
        this.cameraType = cameraType;
    }

    public int getFrontRate() {
        return frontRate;
    }

    public void setFrontRate(int frontRate) {
        this.frontRate = frontRate;
    }

    public int getRearRate() {
        return rearRate;
    }

    public void setRearRate(int rearRate) {
        this.rearRate = rearRate;
    }

    public int getFrontSampleRate() {
        return frontSampleRate;
    }

    public void setFrontSampleRate(int frontSampleRate) {
        this.frontSampleRate = frontSampleRate;
    }

    public int getRearSampleRate() {
        return rearSampleRate;
    }

    public void setRearSampleRate(int rearSampleRate) {
        this.rearSampleRate = rearSampleRate;
    }

    public int getFrontLevel() {
        return frontLevel;
    }

    public void setFrontLevel(int frontLevel) {
        this.frontLevel = frontLevel;
    }

    public int getRearLevel() {
        return rearLevel;
    }

    public void setRearLevel(int rearLevel) {
        this.rearLevel = rearLevel;
    }

    public int getFrontFormat() {
        return frontFormat;
    }

    public void setFrontFormat(int frontFormat) {
        this.frontFormat = frontFormat;
    }

    public int getRearFormat() {
        return rearFormat;
    }

    public void setRearFormat(int rearFormat) {
        this.rearFormat = rearFormat;
    }

    public int getRecordState() {
        return recordState;
    }

    public void setRecordState(int recordState) {
        this.recordState = recordState;
    }

    public boolean isOpenProjection() {
        return openProjection;
    }

    public void setOpenProjection(boolean openProjection) {
        this.openProjection = openProjection;
    }

    public boolean isRTVoice() {
        return RTVoice;
    }

    public void setRTVoice(boolean RTVoice) {
        this.RTVoice = RTVoice;
    }

    public boolean isExistRearView() {
        return existRearView;
    }

    public void setExistRearView(boolean existRearView) {
        this.existRearView = existRearView;
    }
}
