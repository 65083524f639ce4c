/*
 * Flat list-row view of a bank entry: id, title, problem type, city, work type, attend date, view
 * count, company name, logo and an answer-complete figure. Only the implicit default constructor
 * exists, so each row is filled through setters. The class is Serializable.
 */
package com.renvevio.model;

import java.io.Serializable;

public class ProblemBankList implements Serializable {
	private String coLogo;
	/**
	 * pbanswerComplete is a primitive int, so an unset row reports 0 rather than null. Copying a
	 * null Integer into it through setPbanswerComplete unboxes the value and throws
	 * NullPointerException.
	 */
	private int pbanswerComplete;
	private String pbattendDate;
	private String pbcity;
	/**
	 * The field and its accessors getPbcomany and setPbcomany all use this spelling, so any
	 * mapping by property name has to match it.
	 */
	private String pbcomany;
	private Integer pbid;
	private String pbproblemTitle;
	private String pbproblemType;
	/**
	 * pbviewCount and pbid are Integer wrappers and read as null when unset, unlike
	 * pbanswerComplete.
	 */
	private Integer pbviewCount;
	private String pbworkType;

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

	public String getCoLogo() {
		return coLogo;
	}

	public void setCoLogo(String coLogo) {
		this.coLogo = coLogo;
	}

	public String getPbcomany() {
		return pbcomany;
	}

	public void setPbcomany(String pbcomany) {
		this.pbcomany = pbcomany;
	}

	public int getPbanswerComplete() {
		return pbanswerComplete;
	}

	public void setPbanswerComplete(int pbanswerComplete) {
		this.pbanswerComplete = pbanswerComplete;
	}

	
	
	
	
	
	
	
}
