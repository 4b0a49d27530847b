/*
 * Carries two flags, isInit and isShowMode, which the constructor sets together and the setters
 * can change later; both are primitive, so serialization copies them directly.
 */
package com.beltatro.adas.bean;

import java.io.Serializable;

public class DeviceInitBean implements Serializable{

    private boolean isInit;
    private boolean isShowMode;
    public DeviceInitBean(boolean isInit, boolean isShowMode) {
        this.isInit=isInit;
        this.isShowMode=isShowMode;
    }

    public boolean isInit() {
        return isInit;
    }

    public void setInit(boolean init) {
        isInit = init;
    }

    public boolean isShowMode() {
        return isShowMode;
    }

    public void setShowMode(boolean showMode) {
        isShowMode = showMode;
    }
}
