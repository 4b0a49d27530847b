package com.beltatro.adas.bean;

/**
 * JSON body of app/device/saveCarInfo (SaveDeviceLogService). Nothing in the app fills or sends
 * it, so it has no members.
 */
public class SaveDeviceLogRequestBean {
}
