/*
 * Pairs one channel entry (srID, srTag, srImage) with summary fields of a single question (the
 * pb-prefixed fields) in a serializable bean. The only constructor takes all ten values, so there
 * is no no-arg construction. Null is accepted for every argument because all of them are reference
 * types. No serialVersionUID is declared, so the serialized form depends on the class shape.
 */
package com.renvevio.model;

import java.io.Serializable;

/**
 * 问题直通车问题
 */
public class SpecialPrboBank implements Serializable{
	/**
	 * The sr-prefixed fields describe the channel entry. The pb-prefixed fields that follow
	 * describe the question it shows.
	 */
	private Integer srID;//直通车ID
	private String srTag;//问题频道标签
	private String srImage;//直通车图片
	private Integer pbid;//问题ID
	private String pbproblemTitle;//问题标题
	private String pbproblemType;//问题类型
	private String pbcity;//问题地区
	private String pbworkType;//工作类型
	/**
	 * This is kept as a String. No parsing or format check happens here, so it holds whatever text
	 * the caller supplies.
	 */
	private String pbattendDate;//最后采纳时间
	/**
	 * This is an Integer and may be null. Code that unboxes it to an int must check for null
	 * first.
	 */
	private Integer pbviewCount;//浏览量
	
	
	public Integer getSrID() {
		return srID;
	}
	public void setSrID(Integer srID) {
		this.srID = srID;
	}
	public String getSrImage() {
		return srImage;
	}
	public void setSrImage(String srImage) {
		this.srImage = srImage;
	}
	
	
	public Integer getPbid() {
		return pbid;
	}
	public void setPbid(Integer pbid) {
		this.pbid = pbid;
	}
	public String getPbproblemTitle() {
		return pbproblemTitle;
	}
	public void setPbproblemTitle(String pbproblemTitle) {
		this.pbproblemTitle = pbproblemTitle;
	}
	public String getPbproblemType() {
		return pbproblemType;
	}
	public void setPbproblemType(String pbproblemType) {
		this.pbproblemType = pbproblemType;
	}
	public String getPbcity() {
		return pbcity;
	}
	public void setPbcity(String pbcity) {
		this.pbcity = pbcity;
	}
	public String getPbworkType() {
		return pbworkType;
	}
	public void setPbworkType(String pbworkType) {
		this.pbworkType = pbworkType;
	}
	public String getPbattendDate() {
		return pbattendDate;
	}
	public void setPbattendDate(String pbattendDate) {
		this.pbattendDate = pbattendDate;
	}
	public Integer getPbviewCount() {
		return pbviewCount;
	}
	public void setPbviewCount(Integer pbviewCount) {
		this.pbviewCount = pbviewCount;
	}
	/**
	 * Parameters follow the field declaration order exactly, srID through pbviewCount.
	 */
	public SpecialPrboBank(Integer srID, String srTag, String srImage,
			Integer pbid, String pbproblemTitle, String pbproblemType,
			String pbcity, String pbworkType, String pbattendDate,
			Integer pbviewCount) {
		super();
		this.srID = srID;
		this.srTag = srTag;
		this.srImage = srImage;
		this.pbid = pbid;
		this.pbproblemTitle = pbproblemTitle;
		this.pbproblemType = pbproblemType;
		this.pbcity = pbcity;
		this.pbworkType = pbworkType;
		this.pbattendDate = pbattendDate;
		this.pbviewCount = pbviewCount;
	}
	
	/**
	 * These srTag accessors appear after the constructor but behave like the other plain
	 * accessors.
	 */
	public String getSrTag() {
		return srTag;
	}
	
	public void setSrTag(String srTag) {
		this.srTag = srTag;
	}
	
}
