/*
 * Display model for one booking, joined with the tutor's name and picture, the consultation item's
 * name and the amount to pay. Every numeric field is a primitive, so an unset field reads 0 or
 * 0.0, never null. The class declares no constructor, so only the implicit no-argument one exists
 * and all values come in through setters.
 */
package com.renvevio.model;

/**
 * 这个封装是用来展示咨询或者面试预定的
 */
public class AppointsTutorsInfoModel {

	private int appoid;// 预约id
	private int ifscored;//是否已经评分
	public int getIfscored() {
		return ifscored;
	}
	/**
	 * Takes a primitive int. Passing a null Integer, such as Appoints.getIfscored() before that
	 * value is set, throws NullPointerException on unboxing.
	 */
	public void setIfscored(int ifscored) {
		this.ifscored = ifscored;
	}
	private int tutorid;// 导师id
	private String tuImg;// 头像
	private String tuName;// 导师姓名
	private int itemid;// 咨询项目id
	private String itemname;// 咨询项目名称
	private String appotime;//预约的时间
	private String appoduString;//预约的时间段
	private int itemmoney;//支付金额
	/**
	 * Stays 0.0 until set, so a zero score cannot be told apart from no score by this field alone.
	 */
	private float scores;
	public float getScores() {
		return scores;
	}
	public void setScores(float scores) {
		this.scores = scores;
	}
	public int getAppoid() {
		return appoid;
	}
	public void setAppoid(int appoid) {
		this.appoid = appoid;
	}
	public int getTutorid() {
		return tutorid;
	}
	public void setTutorid(int tutorid) {
		this.tutorid = tutorid;
	}
	public String getTuImg() {
		return tuImg;
	}
	public void setTuImg(String tuImg) {
		this.tuImg = tuImg;
	}
	public String getTuName() {
		return tuName;
	}
	public void setTuName(String tuName) {
		this.tuName = tuName;
	}
	public int getItemid() {
		return itemid;
	}
	public void setItemid(int itemid) {
		this.itemid = itemid;
	}
	public String getItemname() {
		return itemname;
	}
	public void setItemname(String itemname) {
		this.itemname = itemname;
	}
	public String getAppotime() {
		return appotime;
	}
	public void setAppotime(String appotime) {
		this.appotime = appotime;
	}
	public String getAppoduString() {
		return appoduString;
	}
	public void setAppoduString(String appoduString) {
		this.appoduString = appoduString;
	}
	public int getItemmoney() {
		return itemmoney;
	}
	public void setItemmoney(int itemmoney) {
		this.itemmoney = itemmoney;
	}
}
