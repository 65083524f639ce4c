/*
 * Serializable consultation item that carries a category id (cocid) and a tutor id alongside its
 * own id, name and ifView and flag markers. It holds data only.
 */
package com.renvevio.model;

import java.io.Serializable;

public class Consitem implements Serializable {
    private Integer itemid;

    /**
     * Holds the same kind of id as Cataofcon.cocid, so an item can be matched to a category by
     * comparing the two values.
     */
    private Integer cocid;

    private Integer tutorid;

    private String itemname;

    private Integer ifView;

    private Integer flag;
    
    public Consitem() {
		super();
	}

	/**
	 * Sets every field, including the itemid key, unlike the constructors of Cataofcon and
	 * Authentication, which leave their keys null.
	 */
	public Consitem(Integer itemid, Integer cocid, Integer tutorid,
			String itemname, Integer ifView, Integer flag) {
		super();
		this.itemid = itemid;
		this.cocid = cocid;
		this.tutorid = tutorid;
		this.itemname = itemname;
		this.ifView = ifView;
		this.flag = flag;
	}

	public Integer getItemid() {
        return itemid;
    }

    public void setItemid(Integer itemid) {
        this.itemid = itemid;
    }

    public Integer getCocid() {
        return cocid;
    }

    public void setCocid(Integer cocid) {
        this.cocid = cocid;
    }

    public Integer getTutorid() {
        return tutorid;
    }

    public void setTutorid(Integer tutorid) {
        this.tutorid = tutorid;
    }

    public String getItemname() {
        return itemname;
    }

    public void setItemname(String itemname) {
        this.itemname = itemname;
    }

    public Integer getIfView() {
        return ifView;
    }

    public void setIfView(Integer ifView) {
        this.ifView = ifView;
    }

    public Integer getFlag() {
        return flag;
    }

    public void setFlag(Integer flag) {
        this.flag = flag;
    }
}
