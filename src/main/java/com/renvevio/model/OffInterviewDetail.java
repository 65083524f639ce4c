/*
 * Serializable step of an offline interview: its own id, the id of the interview it belongs to,
 * its position in order, its text, and a time list kept as one string. It holds data only.
 */
package com.renvevio.model;

import java.io.Serializable;

public class OffInterviewDetail implements Serializable {
    private Integer offDid;

    private Integer offId;

    private Integer offDorder;

    private String offDinfo;

    /**
     * The field name starts with a capital letter, but the getter and setter still expose it as
     * offDTimeList.
     */
    private String OffDTimeList;

    public OffInterviewDetail() {
		super();
	}

	public OffInterviewDetail(Integer offDid, Integer offId, Integer offDorder,
			String offDinfo, String offDTimeList) {
		super();
		this.offDid = offDid;
		this.offId = offId;
		this.offDorder = offDorder;
		this.offDinfo = offDinfo;
		// Needs no this prefix because Java names are case-sensitive, so OffDTimeList is the field
		// and offDTimeList is the parameter.
		OffDTimeList = offDTimeList;
	}

	public Integer getOffDid() {
        return offDid;
    }

    public void setOffDid(Integer offDid) {
        this.offDid = offDid;
    }

    public Integer getOffId() {
        return offId;
    }

    public void setOffId(Integer offId) {
        this.offId = offId;
    }

    public Integer getOffDorder() {
        return offDorder;
    }

    public void setOffDorder(Integer offDorder) {
        this.offDorder = offDorder;
    }

    public String getOffDinfo() {
        return offDinfo;
    }

    public void setOffDinfo(String offDinfo) {
        this.offDinfo = offDinfo;
    }

    public String getOffDTimeList() {
        return OffDTimeList;
    }

    /**
     * The parameter has exactly the field's name, so this is required here. Without it, the
     * parameter would be assigned to itself.
     */
    public void setOffDTimeList(String OffDTimeList) {
        this.OffDTimeList = OffDTimeList;
    }
}
