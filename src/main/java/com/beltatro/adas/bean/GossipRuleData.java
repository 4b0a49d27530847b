/*
 * Maps each gossip type id to how its reports play, with the status code beside the list; every
 * field is read through getters only.
 */
package com.beltatro.adas.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of app/gossip/getAlertRule: {code, data:[{typeId, playType}]}; playType 1 = auto, 0 = manual.
 */
public class GossipRuleData {
    private int code;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    /**
     * Serializable, so the per-type play rules can be stored on their own with Java serialization.
     */
    public static class DataBean implements Serializable {
        private int typeId;
        private int playType;

        public int getTypeId() {
            return typeId;
        }

        public int getPlayType() {
            return playType;
        }
    }
}
