// Stand-in for the JieLi DV SDK (not available): one notification of the device (topic, errorType, params).
package com.jieli.lib.dv.control.json.bean;

import java.util.HashMap;
import java.util.Map;

public class NotifyInfo {
    private String topic;
    private String op;
    private int errorType;
    private Map<String, String> params;

    public NotifyInfo() {
    }

    public NotifyInfo(String topic, int errorType, Map<String, String> params) {
        this.topic = topic;
        this.errorType = errorType;
        this.params = params;
    }

    public String getTopic() {
        return topic;
    }

    public String getOp() {
        return op;
    }

    public void setOp(String op) {
        this.op = op;
    }

    public int getErrorType() {
        return errorType;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        this.params = params == null ? new HashMap<String, String>() : params;
    }

    @Override
    public String toString() {
        return "NotifyInfo{topic='" + topic + "', op='" + op + "', errorType=" + errorType + ", params=" + params + "}";
    }
}
