/*
 * Holds one project record as a mutable Serializable bean. Two constructors fill every field
 * except proid, and differ only in whether prohref is given. Start and end times are kept as plain
 * strings, so nothing here parses them or checks their order. Getters and setters read or replace
 * single fields, and boxed fields that were never set read back as null.
 */
package com.renvevio.model;

import java.io.Serializable;

@SuppressWarnings("serial")
public class Projectexs implements Serializable {
    /**
     * Neither constructor assigns this field, so it is null until setProid runs.
     */
    private Integer proid;//项目id
    private Integer reid;
    private String proname;//项目名
    private String proposition;//项目命题人
    private Integer flag;
    /**
     * Stored as given with no format check; an end time earlier than the start time is accepted.
     */
    private String startime;//起始时间
    private String endtime;
    private String procontent;//项目描述
    private Integer ifView;
    private String prohref;//项目文件

    public Projectexs() {
    }

    /**
     * Leaves proid and prohref null. The two overloads are told apart only by argument count,
     * eight here and nine below.
     */
    public Projectexs(Integer reid, String proname, String proposition,
                      Integer flag, String startime, String endtime, String procontent,
                      Integer ifView) {
        this.reid = reid;
        this.proname = proname;
        this.proposition = proposition;
        this.flag = flag;
        this.startime = startime;
        this.endtime = endtime;
        this.procontent = procontent;
        this.ifView = ifView;
    }

    /**
     * Takes the same values as the eight-argument form, plus prohref placed just before ifView, so
     * ifView stays the last argument in both. Only proid is left null.
     */
    public Projectexs(Integer reid, String proname, String proposition,
                      Integer flag, String startime, String endtime, String procontent,
                      String prohref, Integer ifView) {
        this.reid = reid;
        this.proname = proname;
        this.proposition = proposition;
        this.flag = flag;
        this.startime = startime;
        this.endtime = endtime;
        this.procontent = procontent;
        this.prohref = prohref;
        this.ifView = ifView;
    }

    public Integer getProid() {
        return proid;
    }

    public void setProid(Integer proid) {
        this.proid = proid;
    }

    public Integer getReid() {
        return reid;
    }


    public void setReid(Integer reid) {
        this.reid = reid;
    }

    public String getProname() {
        return proname;
    }

    public void setProname(String proname) {
        this.proname = proname;
    }

    public String getProposition() {
        return proposition;
    }

    public void setProposition(String proposition) {
        this.proposition = proposition;
    }

    public Integer getFlag() {
        return flag;
    }

    public void setFlag(Integer flag) {
        this.flag = flag;
    }

    public String getStartime() {
        return startime;
    }

    public void setStartime(String startime) {
        this.startime = startime;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public String getProcontent() {
        return procontent;
    }

    public void setProcontent(String procontent) {
        this.procontent = procontent;
    }

    public String getProhref() {
        return prohref;
    }

    public void setProhref(String prohref) {
        this.prohref = prohref;
    }

    public Integer getIfView() {
        return ifView;
    }

    public void setIfView(Integer ifView) {
        this.ifView = ifView;
    }

}
