/*
 * Pairs an int type with a regulationId string, both set in the constructor and each replaceable
 * through its setter.
 */
package com.beltatro.adas.bean;

public class RegulationIdBean {
    private int type;
    private String regulationId;

    public RegulationIdBean(int type, String regulationId) {
        this.type = type;
        this.regulationId = regulationId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getRegulationId() {
        return regulationId;
    }

    public void setRegulationId(String regulationId) {
        this.regulationId = regulationId;
    }
}
