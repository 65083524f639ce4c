/*
 * Holds one record linked to a parent by reid, with a work text, two integer markers ifView and
 * flag, and start and end times kept as plain strings. An instance is either built empty and
 * filled through setters or built by the six-argument constructor. The class implements
 * Serializable, so instances can be written with standard Java serialization.
 */
package com.renvevio.model;

import java.io.Serializable;

public class Otherexs implements Serializable{
	private Integer otherexid;
	private Integer reid;
	private String work;
	private Integer ifView;
	private Integer flag;
	/**
	 * Start and end times are free strings. Nothing here parses them or checks that startime comes
	 * before endtime.
	 */
	private String startime;
	private String endtime;
	public Otherexs(){
	
	}
	/**
	 * Sets every field except otherexid. That id stays null until setOtherexid is called, so an
	 * instance built this way has no identifier yet.
	 */
	public Otherexs(Integer reid, String work, Integer ifView, Integer flag, String startime,
			String endtime) {
		super();
		this.reid = reid;
		this.work = work;
		this.ifView = ifView;
		this.flag = flag;
		this.startime = startime;
		this.endtime = endtime;
	}
	public Integer getOtherexid() {
		return otherexid;
	}
	public void setOtherexid(Integer otherexid) {
		this.otherexid = otherexid;
	}
	public Integer getReid() {
		return reid;
	}
	public void setReid(Integer reid) {
		this.reid = reid;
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
	
	
	
}
