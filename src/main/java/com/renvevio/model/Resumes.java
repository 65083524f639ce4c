/*
 * Holds one résumé as a serializable bean: who it belongs to, education and contact details, the
 * job the person wants, and a picture reference. The two constructors differ only in how much they
 * fill: the short one sets the basic profile, and the full one also sets the description,
 * job-intention fields and picture. Neither constructor sets reid, so it stays null until setReid
 * is called. No serialVersionUID is declared, so Java derives one from the class shape, and adding
 * or removing members changes it for previously serialized data.
 */
package com.renvevio.model;

import java.io.Serializable;

public class Resumes implements Serializable {
	
	
	/**
	 * Only setReid assigns this field; both constructors leave it null.
	 */
	private Integer reid;//简历id
	private String userid;//用户id
	private String username;//用户名称
	private String diploma;//学历
	private String yearoGra;//毕业年份
	private String telephone;//电话
	private String address;//地址
	/**
	 * This is an Integer, not an int, so an instance from the no-arg constructor holds null here,
	 * and unboxing it throws. Nothing in this class checks that the value stays within the
	 * documented codes.
	 */
	private Integer ifView;//是否上传图片 0无 1有
	private String description;//简历描述
	private String jobintension;//求职意向名称
	private String jobtype;//求职意向类别
	private String jobcity;//求职意向地点
	private String jobmoney;//求职意向薪资
	private String jobillustration;//求职意向说明
	private String ufaceimg;//用户简历图片
	
	public Resumes() {
		super();
	}
	
	/**
	 * Sets seven fields. The description, all five job-intention fields, ufaceimg and reid remain
	 * null.
	 */
	public Resumes(String userid, String username, String diploma,
			String yearoGra, String telephone, String address, Integer ifView) {
		super();
		this.userid = userid;
		this.username = username;
		this.diploma = diploma;
		this.yearoGra = yearoGra;
		this.telephone = telephone;
		this.address = address;
		this.ifView = ifView;
	}



	/**
	 * Parameter order differs from field order: description comes before ifView. Positional
	 * callers must follow this signature, and swapping two adjacent String arguments still
	 * compiles.
	 */
	public Resumes(String userid, String username, String diploma,
			String yearoGra, String telephone, String address,
			String description, Integer ifView, String jobintension,
			String jobtype, String jobcity, String jobmoney,
			String jobillustration, String ufaceimg) {
		super();
		this.userid = userid;
		this.username = username;
		this.diploma = diploma;
		this.yearoGra = yearoGra;
		this.telephone = telephone;
		this.address = address;
		this.description = description;
		this.ifView = ifView;
		this.jobintension = jobintension;
		this.jobtype = jobtype;
		this.jobcity = jobcity;
		this.jobmoney = jobmoney;
		this.jobillustration = jobillustration;
		this.ufaceimg = ufaceimg;
	}

	public Integer getReid() {
		return reid;
	}
	public void setReid(Integer reid) {
		this.reid = reid;
	}
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getDiploma() {
		return diploma;
	}
	public void setDiploma(String diploma) {
		this.diploma = diploma;
	}
	public String getYearoGra() {
		return yearoGra;
	}
	public void setYearoGra(String yearoGra) {
		this.yearoGra = yearoGra;
	}
	public String getTelephone() {
		return telephone;
	}
	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public Integer getIfView() {
		return ifView;
	}
	public void setIfView(Integer ifView) {
		this.ifView = ifView;
	}
	public String getJobintension() {
		return jobintension;
	}
	public void setJobintension(String jobintension) {
		this.jobintension = jobintension;
	}
	public String getJobtype() {
		return jobtype;
	}
	public void setJobtype(String jobtype) {
		this.jobtype = jobtype;
	}
	public String getJobcity() {
		return jobcity;
	}
	public void setJobcity(String jobcity) {
		this.jobcity = jobcity;
	}
	public String getJobmoney() {
		return jobmoney;
	}
	public void setJobmoney(String jobmoney) {
		this.jobmoney = jobmoney;
	}
	public String getJobillustration() {
		return jobillustration;
	}
	public void setJobillustration(String jobillustration) {
		this.jobillustration = jobillustration;
	}
	/**
	 * ufaceimg and ifView are stored independently, and neither setter updates the other, so
	 * callers must keep the flag in step with the image.
	 */
	public String getUfaceimg() {
		return ufaceimg;
	}
	public void setUfaceimg(String ufaceimg) {
		this.ufaceimg = ufaceimg;
	}
	
	
	
}
