/*
 * Pairs a blockId string with a long version, readable and replaceable through accessors.
 */
package com.beltatro.adas.bean;

public class EdogBlocksBean {

    private String blockId;
    private long version;

    /**
     * The int version widens to the long field, so larger versions can only be set through
     * setVersion.
     */
    public EdogBlocksBean(String blockId, int version) {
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
