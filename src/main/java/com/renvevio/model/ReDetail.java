/*
 * Holds one detail record about a position as a Serializable bean. One constructor sets all eight
 * fields, and a no-arg constructor leaves them null for filling through setters. The publish time
 * is a plain string, and the view count and isFavitort are boxed Integers that read back as null
 * when not given.
 */
package com.renvevio.model;

import java.io.Serializable;

/**
 * 招聘详情DTO
 */
public class ReDetail implements Serializable {

    private Integer reId;//职位id
    private String reCity;//城市
    private Integer coId;//公司ID
    /**
     * Holds a String even though the class has the same name; the field and the type are separate
     * things.
     */
    private String reDetail;
    private String rePubtime;
    private String reUrl;
    /**
     * Boxed Integer, so a caller checking it must handle null as well as numbers.
     */
    private Integer isFavitort;
    private Integer reViewCount;//浏览量

    public Integer getReId() {
        return reId;
    }
    public void setReId(Integer reId) {
        this.reId = reId;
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
    public String getReDetail() {
        return reDetail;
    }
    public void setReDetail(String reDetail) {
        this.reDetail = reDetail;
    }

    public String getRePubtime() {
        return rePubtime;
    }
    public void setRePubtime(String rePubtime) {
        this.rePubtime = rePubtime;
    }
    public String getReUrl() {
        return reUrl;
    }
    public void setReUrl(
            String reUrl) {
        this.reUrl = reUrl;
    }
    public Integer getIsFavitort() {
        return isFavitort;
    }
    public void setIsFavitort(Integer isFavitort) {
        this.isFavitort = isFavitort;
    }
    /**
     * Sets every field in declaration order. The Integer and String parameters alternate, so
     * swapping two neighbouring ones of the same type, such as reDetail and rePubtime, compiles
     * without any warning.
     */
    public ReDetail(Integer reId, String reCity, Integer coId, String reDetail, String rePubtime, String reUrl, Integer isFavitort, Integer reViewCount) {
        this.reId = reId;
        this.reCity = reCity;
        this.coId = coId;
        this.reDetail = reDetail;
        this.rePubtime = rePubtime;
        this.reUrl = reUrl;
        this.isFavitort = isFavitort;
        this.reViewCount = reViewCount;
    }

    /**
     * Leaves every field null.
     */
    public ReDetail() {
    }

    /**
     * Declared after the constructors but backed by the same reViewCount field the eight-argument
     * constructor sets.
     */
    public Integer getReViewCount() {
        return reViewCount;
    }

    public void setReViewCount(Integer reViewCount) {
        this.reViewCount = reViewCount;
    }
}
