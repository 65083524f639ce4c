/*
 * Serializable consultation category: a name, the ifView and flag markers, and a list of Consitem
 * entries. It holds data only.
 */
package com.renvevio.model;

import java.io.Serializable;
import java.util.List;

public class Cataofcon implements Serializable {
    private Integer cocid;
    /**
     * Neither constructor sets this list, so it is null until setConsitemlist is called.
     */
    private List<Consitem> consitemlist;
    private String cocName;

    private Integer ifView;

    private Integer flag;
    
    public Cataofcon() {
		super();
	}

	/**
	 * Leaves cocid and consitemlist null.
	 */
	public Cataofcon(String cocName, Integer ifView, Integer flag) {
		super();
		this.cocName = cocName;
		this.ifView = ifView;
		this.flag = flag;
	}

	public Integer getCocid() {
        return cocid;
    }
    public List<Consitem> getConsitemlist() {
		return consitemlist;
	}

	/**
	 * Stores the caller's list reference itself, so later changes to that list show through
	 * getConsitemlist.
	 */
	public void setConsitemlist(List<Consitem> consitemlist) {
		this.consitemlist = consitemlist;
	}
    public void setCocid(Integer cocid) {
        this.cocid = cocid;
    }

    public String getCocName() {
        return cocName;
    }

    public void setCocName(String cocName) {
        this.cocName = cocName;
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
