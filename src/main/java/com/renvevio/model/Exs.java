/*
 * Serializable work-experience entry: company, company logo, position, start and end times and a
 * work description, with ifView and flag markers and a reid value that links it to another record.
 * It holds data only. The two constructors differ only in whether companylog is set, and neither
 * one sets exid.
 */
package com.renvevio.model;

import java.io.Serializable;

public class Exs implements Serializable {
    private Integer exid;

    private Integer reid;

    private String company;
    private String companylog;

    private String position;

    /**
     * Start and end are plain strings, so nothing here checks their format or that endtime comes
     * after startime.
     */
    private String startime;

    private String endtime;

    private String work;

    private Integer ifView;

    private Integer flag;
    public Exs() {
		super();
	}

	/**
	 * Leaves exid and companylog null.
	 */
	public Exs(Integer reid, String company, String position,
			String startime, String endtime, String work, Integer ifView,
			Integer flag) {
		super();
		this.reid = reid;
		this.company = company;
		this.position = position;
		this.startime = startime;
		this.endtime = endtime;
		this.work = work;
		this.ifView = ifView;
		this.flag = flag;
	}
	/**
	 * companylog sits between endtime and work, and all three are Strings. Swapping two of them
	 * still compiles, and each value then lands in the wrong field, so keep the argument order as
	 * declared.
	 */
	public Exs(Integer reid, String company, String position,
			String startime, String endtime, String companylog,String work, Integer ifView,
			Integer flag) {
		super();
		this.reid = reid;
		this.company = company;
		this.position = position;
		this.startime = startime;
		this.endtime = endtime;
		this.companylog = companylog;
		this.work = work;
		this.ifView = ifView;
		this.flag = flag;
	}
	
	public Integer getExid() {
        return exid;
    }

    public void setExid(Integer exid) {
        this.exid = exid;
    }

    public Integer getReid() {
        return reid;
    }

    public void setReid(Integer reid) {
        this.reid = reid;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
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

    public String getCompanylog() {
		return companylog;
	}

	public void setCompanylog(String companylog) {
		this.companylog = companylog;
	}

	public String getWork() {
        return work;
    }

    public void setWork(String work) {
        this.work = work;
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
