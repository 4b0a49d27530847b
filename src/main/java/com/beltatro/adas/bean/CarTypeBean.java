package com.beltatro.adas.bean;

import java.io.Serializable;

/**
 * One car type of the app/device/getCarType reply: {typeId, carType}. Serializable because the
 * list is stored with SpUtil.putList under "car_type_list".
 */
public class CarTypeBean implements Serializable {
    private int typeId;
    private String carType;

    public int getTypeId() {
        return typeId;
    }

    public String getCarType() {
        return carType;
    }
}
