package com.beltatro.adas.bean;

import java.util.List;

/**
 * Reply of app/device/getCarType: {code, data:[{typeId, carType}]}, where code 0 is success.
 * Gson fills data with an ArrayList, which the caller casts to.
 */
public class GetCarTypeResultBean {
    private int code;
    private List<CarTypeBean> data;

    public int getCode() {
        return code;
    }

    public List<CarTypeBean> getData() {
        return data;
    }
}
