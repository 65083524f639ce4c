/*
 * Pairs an exid with a chosen chValue; with no no-arg constructor, both must be given when the
 * object is built.
 */
package com.renvevio.model;

import java.io.Serializable;

public class PsychtestAnswer implements Serializable {

    /**
     * 题目ID
     */
    private int exid;
    /**
     * 选项值
     */
    private String chValue;

    /**
     * exid is a primitive int, so it can never be null, unlike the Integer ids used in the sibling
     * classes.
     */
    public PsychtestAnswer(int exid, String chValue) {
        this.exid = exid;
        this.chValue = chValue;
    }


    public int getExid() {
        return exid;
    }

    public void setExid(int exid) {
        this.exid = exid;
    }

    public String getChValue() {
        return chValue;
    }

    public void setChValue(String chValue) {
        this.chValue = chValue;
    }

}
