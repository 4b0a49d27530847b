package com.beltatro.adas.bean;

/**
 * One car of the user: {carNumber, carType, colour}, where carType is the type id.
 */
public class UserCarListBean {
    private String carNumber;
    private int carType;
    private String colour;

    public UserCarListBean(String carNumber, int carType, String colour) {
        this.carNumber = carNumber;
        this.carType = carType;
        this.colour = colour;
    }

    public String getCarNumber() {
        return carNumber;
    }

    public int getCarType() {
        return carType;
    }

    public String getColour() {
        return colour;
    }
}
