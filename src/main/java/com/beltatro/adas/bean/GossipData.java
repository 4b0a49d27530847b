package com.beltatro.adas.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of app/gossip/getData: {code, data:{"<geohash>":{version, gossips:[...]}}}. The data map is
 * read key by key, so only the block and gossip types carry fields.
 */
public class GossipData {

    public static class DataBean {

        public static class BlockBean {
            private long version;
            private List<GossipsBean> gossips;

            public long getVersion() {
                return version;
            }

            public List<GossipsBean> getGossips() {
                return gossips;
            }

            /**
             * One spoken report; stored with SpUtil.putList, so Serializable.
             */
            public static class GossipsBean implements Serializable {
                private long gossipId;
                private int typeId;
                private long gossipTime;
                private String keyword;
                private String fileDuration;
                private String voice;

                public long getGossipId() {
                    return gossipId;
                }

                public int getTypeId() {
                    return typeId;
                }

                public long getGossipTime() {
                    return gossipTime;
                }

                public String getKeyword() {
                    return keyword;
                }

                public String getFileDuration() {
                    return fileDuration;
                }

                public String getVoice() {
                    return voice;
                }
            }
        }
    }
}
