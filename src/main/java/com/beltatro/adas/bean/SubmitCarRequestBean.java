package com.beltatro.adas.bean;

/**
 * The add-car form. It is sent field by field to the car submission, and posted on EventBus so the
 * user centre can add the car to its list.
 */
public class SubmitCarRequestBean {
    private int userId;
    private String carNumber;
    private String ownerName;
    private int carType;
    private String phone;
    private String colour;
    private DeviceMsgBean deviceMsg;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getCarNumber() {
        return carNumber;
    }

    public void setCarNumber(String carNumber) {
        this.carNumber = carNumber;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public int getCarType() {
        return carType;
    }

    public void setCarType(int carType) {
        this.carType = carType;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getColour() {
        return colour;
    }

    public void setColour(String colour) {
        this.colour = colour;
    }

    public void setDeviceMsg(DeviceMsgBean deviceMsg) {
        this.deviceMsg = deviceMsg;
    }

    /**
     * The car part of a form, as the user centre lists it.
     */
    public UserCarListBean convertData(SubmitCarRequestBean bean) {
        return new UserCarListBean(bean.getCarNumber(), bean.getCarType(), bean.getColour());
    }

    /**
     * The device the car is bound to.
     */
    public static class DeviceMsgBean {
        private String deviceType;
        private String deviceNumber;
        private String deviceSerial;

        public DeviceMsgBean() {
        }

        public DeviceMsgBean(String deviceType, String deviceNumber, String deviceSerial) {
            this.deviceType = deviceType;
            this.deviceNumber = deviceNumber;
            this.deviceSerial = deviceSerial;
        }
    }
}
