/*
 * A serializable user account and profile bean: login details, contact details, intended location,
 * industry and job type, a picture, level, gender and education. It carries afinal annotations on
 * the class and on id. It keeps two separate identifiers, the primitive id and the Integer uid,
 * and no code here links them. The twelve-argument constructor leaves id, uid, uschool,
 * udiscipline and ugrade unset. No serialVersionUID is declared.
 */
package com.renvevio.model;

import java.io.Serializable;

import net.tsz.afinal.a.a.a_2;
import net.tsz.afinal.a.a.e_2;

@e_2(a = "Userinfo")
public class Userinfo implements Serializable{
	/**
	 * As a primitive int, id defaults to 0. uid, by contrast, defaults to null.
	 */
	@a_2(a = "id")
	private int id;
	private Integer uid;
	private String uname;
	private String upass;
	private String uphone;
	private String uemail;
	private String uintentLocation;
	private String uintentIndustry;
	private String uintentJobType;
	/**
	 * The login time is stored as text, and no format is applied here.
	 */
	private String uloginTime;
	private String ufavoriteKey;
	private String ufaceImg;
	/**
	 * ulevel and ugender are Integers with no range checks. Both are null after the no-arg
	 * constructor.
	 */
	private Integer ulevel;
	private Integer ugender;
	private String uschool;//毕业院校
	private String udiscipline;//所学专业
	private String ugrade;//用户年级
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}

	public String getUschool() {
		return uschool;
	}
	public void setUschool(String uschool) {
		this.uschool = uschool;
	}
	public String getUdiscipline() {
		return udiscipline;
	}
	public void setUdiscipline(String udiscipline) {
		this.udiscipline = udiscipline;
	}
	public String getUgrade() {
		return ugrade;
	}
	public void setUgrade(String ugrade) {
		this.ugrade = ugrade;
	}
	public Integer getUgender() {
		return ugender;
	}
	public void setUgender(Integer ugender) {
		this.ugender = ugender;
	}
	public Userinfo() {
		super();
	}
	/**
	 * ulevel and ugender are the last two parameters and both are Integers, so passing them in the
	 * wrong order still compiles.
	 */
	public Userinfo(String uname, String upass, String uphone, String uemail,
			String uintentLocation, String uintentIndustry,
			String uintentJobType, String uloginTime, String ufavoriteKey,
			String ufaceImg, Integer ulevel,Integer ugender) {
		super();
		this.uname = uname;
		this.upass = upass;
		this.uphone = uphone;
		this.uemail = uemail;
		this.uintentLocation = uintentLocation;
		this.uintentIndustry = uintentIndustry;
		this.uintentJobType = uintentJobType;
		this.uloginTime = uloginTime;
		this.ufavoriteKey = ufavoriteKey;
		this.ufaceImg = ufaceImg;
		this.ulevel = ulevel;
		this.ugender =ugender;
	}
	
	public Integer getUid() {
		return uid;
	}
	public void setUid(Integer uid) {
		this.uid = uid;
	}
	
	public String getUname() {
		return uname;
	}
	public void setUname(String uname) {
		this.uname = uname;
	}
	public String getUpass() {
		return upass;
	}
	public void setUpass(String upass) {
		this.upass = upass;
	}
	public String getUphone() {
		return uphone;
	}
	public void setUphone(String uphone) {
		this.uphone = uphone;
	}
	public String getUemail() {
		return uemail;
	}
	public void setUemail(String uemail) {
		this.uemail = uemail;
	}
	public String getUintentLocation() {
		return uintentLocation;
	}
	public void setUintentLocation(String uintentLocation) {
		this.uintentLocation = uintentLocation;
	}
	public String getUintentIndustry() {
		return uintentIndustry;
	}
	public void setUintentIndustry(String uintentIndustry) {
		this.uintentIndustry = uintentIndustry;
	}
	public String getUintentJobType() {
		return uintentJobType;
	}
	public void setUintentJobType(String uintentJobType) {
		this.uintentJobType = uintentJobType;
	}
	public String getUloginTime() {
		return uloginTime;
	}
	public void setUloginTime(String uloginTime) {
		this.uloginTime = uloginTime;
	}
	public String getUfavoriteKey() {
		return ufavoriteKey;
	}
	public void setUfavoriteKey(String ufavoriteKey) {
		this.ufavoriteKey = ufavoriteKey;
	}
	public String getUfaceImg() {
		return ufaceImg;
	}
	public void setUfaceImg(String ufaceImg) {
		this.ufaceImg = ufaceImg;
	}
	/**
	 * Like the other accessors, this one returns the stored value without any conversion or
	 * default.
	 */
	public Integer getUlevel() {
		return ulevel;
	}
	public void setUlevel(Integer ulevel) {
		this.ulevel = ulevel;
	}

}
