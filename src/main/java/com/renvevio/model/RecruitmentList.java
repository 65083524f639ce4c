/*
 * Holds the fields used to show a job posting in a list, including a company logo string that
 * Recruitment does not hold, while dropping city, company id, detail, publish time and URL. Unlike
 * Recruitment it does not implement Serializable. One constructor sets all ten fields, and a
 * no-arg constructor leaves them null.
 */
package com.renvevio.model;

/**
 * 招聘信息显示实体类
 */
public class RecruitmentList {
    /**
     * Same name and type as in Recruitment, so ids carry over directly.
     */
    private  Integer reId;//职位id
    private String reTitle;//职位名称
    private String reSchool;//招聘学校
    private String reLocation;//招聘地点
    /**
     * Kept as a String, like reTime, with no format checked.
     */
    private String reDate;
    private String reTime;
    /**
     * Boxed Integer, null when not supplied.
     */
    private Integer reViewCount;//浏览量
    private Integer reIsReco;//推荐信息
    /**
     * Boxed Integer, like reIsReco, so either can be null.
     */
    private Integer reRank;//推荐信息排序
    /**
     * The only field with no match in Recruitment; it has to be filled from another source when a
     * list item is built from a posting.
     */
    private String coLogo;


    /**
     * All ten fields start null.
     */
    public RecruitmentList() {
        super();
    }

    /**
     * Sets all ten fields in the order they are declared. reDate and reTime are neighbouring
     * Strings, and reViewCount, reIsReco and reRank are neighbouring Integers, so a swapped
     * argument compiles silently.
     */
    public RecruitmentList(Integer reId, String reTitle, String reSchool, String reLocation, String reDate, String reTime, Integer reViewCount, Integer reIsReco, Integer reRank, String coLogo) {
        this.reId = reId;
        this.reTitle = reTitle;
        this.reSchool = reSchool;
        this.reLocation = reLocation;
        this.reDate = reDate;
        this.reTime = reTime;
        this.reViewCount = reViewCount;
        this.reIsReco = reIsReco;
        this.reRank = reRank;
        this.coLogo = coLogo;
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

    public String getReSchool() {
        return reSchool;
    }

    public void setReSchool(String reSchool) {
        this.reSchool = reSchool;
    }

    public String getReLocation() {
        return reLocation;
    }

    public void setReLocation(String reLocation) {
        this.reLocation = reLocation;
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

    public Integer getReViewCount() {
        return reViewCount;
    }

    public void setReViewCount(Integer reViewCount) {
        this.reViewCount = reViewCount;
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

    /**
     * Returns the logo string as stored, which is null unless it was set.
     */
    public String getCoLogo() {
        return coLogo;
    }

    public void setCoLogo(String coLogo) {
        this.coLogo = coLogo;
    }
}
