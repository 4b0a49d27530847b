/*
 * Holds the alert rules of a reply as read-only values. The outer type pairs a status code with
 * the rule list, and each DataBean is one rule. Values are only read back through getters, since
 * no type here has setters.
 */
package com.beltatro.adas.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of app/traffic/getAlertRule: {code, data:[{ruleType, regulationId, autoPlay, distance,
 * trafficType, trafficFacilitiesId}]}. ruleType 1 = power-on, 2 = distance, 3 = area.
 */
public class GetTrafficRuleResultBean {
    private int code;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    /**
     * Serializable, so a single rule or a list of rules can be written with Java serialization
     * apart from the reply that carried it.
     */
    public static class DataBean implements Serializable {
        private int ruleType;
        private String regulationId;
        private int autoPlay;
        private int distance;
        private int trafficType;
        private int trafficFacilitiesId;

        public int getRuleType() {
            return ruleType;
        }

        public String getRegulationId() {
            return regulationId;
        }

        public int getAutoPlay() {
            return autoPlay;
        }

        public int getDistance() {
            return distance;
        }

        public int getTrafficType() {
            return trafficType;
        }

        public int getTrafficFacilitiesId() {
            return trafficFacilitiesId;
        }
    }
}
