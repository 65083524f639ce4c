/*
 * Holds one exercise with its content, its ptid and flag values, and an optional list of
 * PsychtestChoice objects. The list is never built by a constructor, so it is null until setPc
 * attaches one.
 */
package com.renvevio.model;

import java.io.Serializable;
import java.util.ArrayList;

@SuppressWarnings("serial")
public class PsychtestExercise implements Serializable {

    private Integer exid;
    private String exContent;
    /**
     * Starts null and stays null under both constructors; code that loops over getPc without first
     * calling setPc would throw NullPointerException.
     */
    private ArrayList<PsychtestChoice> pc = null;
    private Integer ptid;
    private Integer exflag;

    public PsychtestExercise() {
    }

    public PsychtestExercise(String exContent, Integer ptid, Integer exflag) {
        this.exContent = exContent;
        this.ptid = ptid;
        this.exflag = exflag;
    }

    public Integer getExid() {
        return exid;
    }


    public void setExid(Integer exid) {
        this.exid = exid;
    }


    public String getExContent() {
        return exContent;
    }


    public void setExContent(String exContent) {
        this.exContent = exContent;
    }


    public Integer getPtid() {
        return ptid;
    }


    public void setPtid(Integer ptid) {
        this.ptid = ptid;
    }


    public Integer getExflag() {
        return exflag;
    }


    public void setExflag(Integer exflag) {
        this.exflag = exflag;
    }


    /**
     * Returns the stored list itself, not a copy, so changes a caller makes to it show up in this
     * object.
     */
    public ArrayList<PsychtestChoice> getPc() {
        return pc;
    }


    /**
     * Keeps the given reference as is, so the caller and this object share the same list.
     */
    public void setPc(ArrayList<PsychtestChoice> pc) {
        this.pc = pc;
    }


}
