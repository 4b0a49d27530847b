/*
 * Holds a versioned list of traffic facilities under a status code. Each facility is a rectangle
 * given by the latitude and longitude of its left-top and right-down corners, plus a facility id.
 * The version is a long kept beside the list.
 */
package com.beltatro.adas.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of app/traffic/getFacilities: {code, data:{version, facilities:[{latitudeLt, longitudeLt,
 * latitudeRd, longitudeRd, trafficFacilitiesId}]}}; each facility is the box between its two corners.
 */
public class VersionInfo {
    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private long version;
        private List<FacilitiesBean> facilities;

        public long getVersion() {
            return version;
        }

        public List<FacilitiesBean> getFacilities() {
            return facilities;
        }

        /**
         * Serializable, so facility lists can be stored with Java serialization. The corners stay
         * strings, so a caller must parse them to numbers before testing whether a point lies in
         * the box.
         */
        public static class FacilitiesBean implements Serializable {
            private String latitudeLt;
            private String longitudeLt;
            private String latitudeRd;
            private String longitudeRd;
            /**
             * Same name and type as the trafficFacilitiesId of the alert rules.
             */
            private int trafficFacilitiesId;

            public String getLatitudeLt() {
                return latitudeLt;
            }

            public String getLongitudeLt() {
                return longitudeLt;
            }

            public String getLatitudeRd() {
                return latitudeRd;
            }

            public String getLongitudeRd() {
                return longitudeRd;
            }

            public int getTrafficFacilitiesId() {
                return trafficFacilitiesId;
            }
        }
    }
}
