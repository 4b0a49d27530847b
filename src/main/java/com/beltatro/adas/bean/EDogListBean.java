/*
 * Pairs a block string with a long version, both set once in the constructor, with no accessors.
 */
package com.beltatro.adas.bean;

import java.io.Serializable;

public class EDogListBean implements Serializable{
    private long version;
    private String block;

    public EDogListBean(long version, String block) {
        this.version=version;
        this.block=block;
    }
}
