/*
 * Carries one row of figures for a single company: an id, a name, a logo string, a view count and
 * pbCount. They can be set together through the five-argument constructor or one at a time. Unlike
 * most model classes around it, this one does not implement Serializable.
 */
package com.renvevio.model;

public class PBCoList {  
    private Integer coId;
    private String coName;
    private Integer coViewCount;

    private Integer pbCount;

    private String coLogo;

    public PBCoList(){}

    public PBCoList(Integer coId, String coName, Integer coViewCount, Integer pbCount, String coLogo) {
        this.coId = coId;
        this.coName = coName;
        this.coViewCount = coViewCount;
        this.pbCount = pbCount;
        this.coLogo = coLogo;
    }

    /**
     * The coId accessors are spelled getCoID and setCoID, not getCoId, so code that finds
     * properties by accessor name must use this spelling.
     */
    public Integer getCoID() {
        return coId;
    }

    public void setCoID(Integer coId) {
        this.coId = coId;
    }

    public String getCoName() {
        return coName;
    }

    public void setCoName(String coName) {
        this.coName = coName;
    }

    public Integer getCoViewCount() {
        return coViewCount;
    }

    public void setCoViewCount(Integer coViewCount) {
        this.coViewCount = coViewCount;
    }

    public Integer getPbCount() {
        return pbCount;
    }

    public void setPbCount(Integer pbCount) {
        this.pbCount = pbCount;
    }
	public String getCoLogo() {
		return coLogo;
	}
	public void setCoLogo(String coLogo) {
		this.coLogo = coLogo;
	}


}
