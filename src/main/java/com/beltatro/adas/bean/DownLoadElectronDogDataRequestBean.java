/*
 * Request body listing blocks, each pairing a blockId string with a long version. The list is null
 * until setBlocks is called.
 */
package com.beltatro.adas.bean;

import java.io.Serializable;
import java.util.List;

public class DownLoadElectronDogDataRequestBean implements Serializable {

    private List<BlocksBean> blocks;

    public List<BlocksBean> getBlocks() {
        return blocks;
    }

    public void setBlocks(List<BlocksBean> blocks) {
        this.blocks = blocks;
    }

    /**
     * Also Serializable, so entries in blocks can be serialized with the request; both fields are
     * set in the constructor and replaceable by setters.
     */
    public static class BlocksBean implements Serializable {
        private String blockId;
        private long version;

        public BlocksBean(String blockId, long version) {
            this.blockId = blockId;
            this.version = version;
        }

        public String getBlockId() {
            return blockId;
        }

        public void setBlockId(String blockId) {
            this.blockId = blockId;
        }

        public long getVersion() {
            return version;
        }

        public void setVersion(long version) {
            this.version = version;
        }
    }
}
