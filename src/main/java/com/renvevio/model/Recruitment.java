/*
 * Holds one full job-posting record as a Serializable bean. A no-arg constructor leaves all fields
 * null. A large constructor fills every field except reId, which is set through setReId. Dates,
 * times and the publish time are kept as plain strings with no parsing. Getters and setters read
 * or replace one field at a time.
 */
package com.renvevio.model;

import java.io.Serializable;
import java.util.Set;

/**
 * 招聘信息实体类
 */
@SuppressWarnings("serial")
public class Recruitment implements Serializable {
    /**
     * Not taken by the large constructor, so a newly built posting has a null id until setReId
     * runs.
     */
    private Integer reId;//职位id
    private String reTitle;//职位名称
    private String reCity;//城市
    private Integer coId;//公司ID
    /**
     * Kept as a String, with no format checked here.
     */
    private String reDate;
    /**
     * Kept as a String, separate from reDate and from rePubtime.
     */
    private String reTime;
    private String reDetail;
    private String reLocation;//招聘地点
    private String reSchool;//招聘学校
    /**
     * Boxed Integer, so it can be null; code that adds to it must handle that before unboxing.
     */
    private Integer reViewCount;//浏览量
    private String rePubtime;
    private Integer reIsReco;//推荐信息
    /**
     * Boxed Integer, null when not given.
     */
    private Integer reRank;//推荐信息排序
    private String reUrl;


    /**
     * All fields start null.
     */
    public Recruitment() {
        super();
    }

    /**
     * Assigns every field except reId, in the same order as the parameters. Many neighbouring
     * parameters share a type, such as reDate and reTime, or reIsReco and reRank, so a misordered
     * call still compiles.
     */
    public Recruitment(String reTitle, String reCity, Integer coId, String reDate, String reTime,
                       String reDetail, String reLocation, String reSchool, Integer reViewCount,
                       String rePubtime, Integer reIsReco, Integer reRank, String reUrl, Set communicationInformations) {
        super();
        this.reTitle = reTitle;
        this.reCity = reCity;
        this.coId = coId;
        this.reDate = reDate;
        this.reTime = reTime;
        this.reDetail = reDetail;
        this.reLocation = reLocation;
        this.reSchool = reSchool;
        this.reViewCount = reViewCount;
        this.rePubtime = rePubtime;
        this.reIsReco = reIsReco;
        this.reRank = reRank;
        // The last assignment; nothing after it is stored on the object.
        this.reUrl = reUrl;

    }

    public Integer getReId() {
        return reId;
    }

    public void setReId(Integer reId) {
        this.reId = reId;
    }

    public String getReTitle() {
        return reTitle;
    }

    public void setReTitle(String reTitle) {
        this.reTitle = reTitle;
    }

    public String getReCity() {
        return reCity;
    }

    public void setReCity(String reCity) {
        this.reCity = reCity;
    }

    public Integer getCoId() {
        return coId;
    }

    public void setCoId(Integer coId) {
        this.coId = coId;
    }

    public String getReDate() {
        return reDate;
    }

    public void setReDate(String reDate) {
        this.reDate = reDate;
    }

    public String getReTime() {
        return reTime;
    }

    public void setReTime(String reTime) {
        this.reTime = reTime;
    }

    public String getReDetail() {
        return reDetail;
    }

    public void setReDetail(String reDetail) {
        this.reDetail = reDetail;
    }

    public String getReLocation() {
        return reLocation;
    }

    public void setReLocation(String reLocation) {
        this.reLocation = reLocation;
    }

    public String getReSchool() {
        return reSchool;
    }

    public void setReSchool(String reSchool) {
        this.reSchool = reSchool;
    }

    public Integer getReViewCount() {
        return reViewCount;
    }

    public void setReViewCount(Integer reViewCount) {
        this.reViewCount = reViewCount;
    }

    public String getRePubtime() {
        return rePubtime;
    }

    public void setRePubtime(String rePubtime) {
        this.rePubtime = rePubtime;
    }

    public Integer getReIsReco() {
        return reIsReco;
    }

    public void setReIsReco(Integer reIsReco) {
        this.reIsReco = reIsReco;
    }

    public Integer getReRank() {
        return reRank;
    }

    public void setReRank(Integer reRank) {
        this.reRank = reRank;
    }

    public String getReUrl() {
        return reUrl;
    }

    public void setReUrl(String reUrl) {
        this.reUrl = reUrl;
    }

}
