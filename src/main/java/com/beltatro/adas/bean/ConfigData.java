/*
 * Holds a response made of an int code, a message and a nested DataBean of integer settings, all
 * read and written through plain getters and setters. Field and accessor names are kept exactly as
 * spelled, including DETECT_PERCISION and TARCK_UPLOAD_SPEED_THRESHOLD.
 */
package com.beltatro.adas.bean;

import java.io.Serializable;

public class ConfigData implements Serializable {
    /**
     * 0 until set, the int default.
     */
    private int code;
    /**
     * null until setMessage is called.
     */
    private String message;
    /**
     * null until setData is called, so callers check getData before reading any setting.
     */
    private DataBean data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Each of the seven int fields is 0 until set, so a setting that is 0 cannot be told apart
     * from one that was never given.
     */
    public static class DataBean {
        /**
         * Spelled PERCISION here and in its accessors, unlike BLOCK_PRECISION below; accessor
         * names follow each field as written.
         */
        private int DETECT_PERCISION;
        private int BLOCK_PRECISION;

        /**
         * The two GOSSIP values and GPR_RECORD_MIN_INTERVAL are stored as plain ints with no unit
         * kept alongside.
         */
        private int GOSSIP_TIME_INTERVAL;
        private int GOSSIP_STATIC_QUERY_INTERVAL;
        private int GPR_RECORD_MIN_INTERVAL;
        private int AI_DETECT_REPORT;
        private int TARCK_UPLOAD_SPEED_THRESHOLD;

        public int getTARCK_UPLOAD_SPEED_THRESHOLD() {
            return TARCK_UPLOAD_SPEED_THRESHOLD;
        }

        public void setTARCK_UPLOAD_SPEED_THRESHOLD(int TARCK_UPLOAD_SPEED_THRESHOLD) {
            this.TARCK_UPLOAD_SPEED_THRESHOLD = TARCK_UPLOAD_SPEED_THRESHOLD;
        }

        public int getAI_DETECT_REPORT() {
            return AI_DETECT_REPORT;
        }

        public void setAI_DETECT_REPORT(int AI_DETECT_REPORT) {
            this.AI_DETECT_REPORT = AI_DETECT_REPORT;
        }

        public int getGPR_RECORD_MIN_INTERVAL() {
            return GPR_RECORD_MIN_INTERVAL;
        }

        public void setGPR_RECORD_MIN_INTERVAL(int GPR_RECORD_MIN_INTERVAL) {
            this.GPR_RECORD_MIN_INTERVAL = GPR_RECORD_MIN_INTERVAL;
        }

        public int getGOSSIP_STATIC_QUERY_INTERVAL() {
            return GOSSIP_STATIC_QUERY_INTERVAL;
        }

        public void setGOSSIP_STATIC_QUERY_INTERVAL(int GOSSIP_STATIC_QUERY_INTERVAL) {
            this.GOSSIP_STATIC_QUERY_INTERVAL = GOSSIP_STATIC_QUERY_INTERVAL;
        }

        public int getGOSSIP_TIME_INTERVAL() {
            return GOSSIP_TIME_INTERVAL;
        }

        public void setGOSSIP_TIME_INTERVAL(int GOSSIP_TIME_INTERVAL) {
            this.GOSSIP_TIME_INTERVAL = GOSSIP_TIME_INTERVAL;
        }

        public int getBLOCK_PRECISION() {
            return BLOCK_PRECISION;
        }

        public void setBLOCK_PRECISION(int BLOCK_PRECISION) {
            this.BLOCK_PRECISION = BLOCK_PRECISION;
        }

        public int getDETECT_PERCISION() {
            return DETECT_PERCISION;
        }

        public void setDETECT_PERCISION(int DETECT_PERCISION) {
            this.DETECT_PERCISION = DETECT_PERCISION;
        }
    }
}
