/*
 * Serializable data holder for one booking record: the booker's id, phone and email, the tutor and
 * consultation item booked, the booked date and time slot, remarks, the booking kind and whether
 * it has been scored. It has no logic of its own. Values go in through a constructor or the
 * setters and come out through the getters. Every field is a wrapper type or a String, so any
 * field that was never set reads as null.
 */
package com.renvevio.model;

import java.io.Serializable;

public class Appoints implements Serializable {
    private Integer appoid;
    private Integer ifscored;//1已评分0未评分
    /**
     * Returns null when the object was built by either constructor and setIfscored was never
     * called, so callers that unbox it to int must check for null first.
     */
    public Integer getIfscored() {
		return ifscored;
	}

	public void setIfscored(Integer ifscored) {
		this.ifscored = ifscored;
	}
	public Integer getAtype() {
		return atype;
	}

	public void setAtype(Integer atype) {
		this.atype = atype;
	}
	private Integer atype;//0面试预约1咨询预约
    private String addTime;//`addtime` char(30) DEFAULT NULL COMMENT '预约时间',

    private String appoTime;//`appotime` date DEFAULT NULL COMMENT '预约的时间',

    private String appoDu;//`appodu` char(30) DEFAULT NULL COMMENT '预约的时间段',

    private String userid;//`userid` int(11) DEFAULT NULL COMMENT '预约人的id',

    private Integer tutorid;//`tutorid` int(11) DEFAULT NULL COMMENT '预约导师的id',

    private Integer itemid;//`itemid` int(11) DEFAULT NULL COMMENT '咨询项目的id',

    private String appoRemarks;//`appoRemarks` char(200) DEFAULT NULL COMMENT '预约备注',
	private String telephone;//`telephone` char(30) DEFAULT NULL COMMENT '预约人的电话号码',
	private String email;//`email` char(30) DEFAULT NULL COMMENT '预约人的邮箱'

	/**
	 * Leaves every field null, for code that fills the object through setters.
	 */
	public Appoints(){
	}
	
	/**
	 * Sets the booking fields but leaves appoRemarks, atype and ifscored null until their setters
	 * are called.
	 */
	public Appoints(Integer appoid, String addTime, String appoTime, String appoDu,
			String userid, Integer tutorid, Integer itemid, String telephone,
			String email) {
		super();
		this.appoid = appoid;
		this.addTime = addTime;
		this.appoTime = appoTime;
		this.appoDu = appoDu;
		this.userid = userid;
		this.tutorid = tutorid;
		this.itemid = itemid;
		this.telephone = telephone;
		this.email = email;
	}
	/**
	 * Sets the same fields as the shorter constructor, plus remarks and type. The primitive int
	 * type is boxed into atype, so atype is never null after this constructor, while ifscored
	 * still stays null.
	 */
	public Appoints(Integer appoid, String addTime, String appoTime, String appoDu,
			String userid, Integer tutorid, Integer itemid, String appoRemarks,
			String telephone, String email,int type) {
		super();
		this.appoid = appoid;
		this.addTime = addTime;
		this.appoTime = appoTime;
		this.appoDu = appoDu;
		this.userid = userid;
		this.tutorid = tutorid;
		this.itemid = itemid;
		this.appoRemarks = appoRemarks;
		this.telephone = telephone;
		this.email = email;
		this.atype=type;
	}


	public Integer getAppoid() {
		return appoid;
	}

	public void setAppoid(Integer appoid) {
		this.appoid = appoid;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public String getAppoTime() {
		return appoTime;
	}

	public void setAppoTime(String appoTime) {
		this.appoTime = appoTime;
	}

	public String getAppoDu() {
		return appoDu;
	}

	public void setAppoDu(String appoDu) {
		this.appoDu = appoDu;
	}

	/**
	 * The booker id is kept as text, unlike tutorid and itemid, which are Integer, so comparing it
	 * with a numeric id needs an explicit conversion.
	 */
	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public Integer getTutorid() {
		return tutorid;
	}

	public void setTutorid(Integer tutorid) {
		this.tutorid = tutorid;
	}

	public Integer getItemid() {
		return itemid;
	}

	public void setItemid(Integer itemid) {
		this.itemid = itemid;
	}

	public String getAppoRemarks() {
		return appoRemarks;
	}

	public void setAppoRemarks(String appoRemarks) {
		this.appoRemarks = appoRemarks;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}
    

}
