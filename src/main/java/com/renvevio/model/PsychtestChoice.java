/*
 * Holds one choice record for a question as a Serializable bean. The constructor fills exid,
 * content and value, and chid stays null until it is set. Plain getters and setters read or
 * replace each field.
 */
package com.renvevio.model;

import java.io.Serializable;

/**
 * 选项
 */
public class PsychtestChoice implements Serializable {

    /**
     * Not taken by the constructor; it stays null until setChid is called.
     */
    private Integer chid; //选项id
    private Integer exid; //问题id
    private String chContent; //选项内容
    private String chValue; //选项分值(A,B,C,D,E)


    public PsychtestChoice() {
    }

    /**
     * Fills everything except chid, so the result has no id of its own until one is set.
     */
    public PsychtestChoice(Integer exid, String chContent, String chValue) {
        this.exid = exid;
        this.chContent = chContent;
        this.chValue = chValue;
    }

    public Integer getChid() {
        return chid;
    }

    public void setChid(Integer chid) {
        this.chid = chid;
    }

    public Integer getExid() {
        return exid;
    }

    public void setExid(Integer exid) {
        this.exid = exid;
    }

    public String getChContent() {
        return chContent;
    }

    public void setChContent(String chContent) {
        this.chContent = chContent;
    }

    public String getChValue() {
        return chValue;
    }

    public void setChValue(String chValue) {
        this.chValue = chValue;
    }

}
