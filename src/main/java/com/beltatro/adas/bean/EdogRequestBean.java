/*
 * Wraps a list of EdogBlocksBean as blocks; it is null until setBlocks.
 */
package com.beltatro.adas.bean;

import java.util.List;

public class EdogRequestBean {

    private List<EdogBlocksBean> blocks;

    public List<EdogBlocksBean> getBlocks() {
        return blocks;
    }

    public void setBlocks(List<EdogBlocksBean> blocks) {
        this.blocks = blocks;
    }
}
