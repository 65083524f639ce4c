/*
 * Holds one bank entry: pbid and coId ids, an owner string, cross, position and problem type
 * strings, a title, a city, a work type, and attend and publish dates as strings. It also has
 * nullable counters for views, answer completion and credits. It can be built empty or with the
 * fourteen-argument constructor, whose parameters follow the field order. The class is
 * Serializable, and no field is validated or defaulted.
 */
package com.renvevio.model;

import java.io.Serializable;

public class Problembank implements Serializable{
	private Integer pbid;
	/**
	 * coId is a nullable Integer kept alongside pbid, and nothing here checks it against another
	 * record.
	 */
	private Integer coId;
	private String pbowner;
	private String pbcrossType;
	private String pbpositionType;
	private String pbproblemType;
	private String pbproblemTitle;
	private String pbcity;
	private String pbworkType;
	/**
	 * Both dates are stored as strings in whatever format the caller gives them.
	 */
	private String pbattendDate;
	private String pbpubDate;
	/**
	 * The three counters are Integer wrappers and read as null when unset. Passing a null
	 * pbanswerComplete to an int parameter, such as ProblemBankList.setPbanswerComplete, unboxes
	 * it and throws NullPointerException.
	 */
	private Integer pbviewCount;
	private Integer pbanswerComplete;
	private Integer pbCredits;

	public Problembank() {
	}

	/**
	 * The parameters follow the field declaration order, pbid first and pbCredits last, and six
	 * consecutive Strings sit in the middle. If two of them are swapped in a call, the values land
	 * in the wrong fields with no compile error.
	 */
	public Problembank(Integer pbid, Integer coId, String pbowner, String pbcrossType, String pbpositionType, String pbproblemType, String pbproblemTitle, String pbcity, String pbworkType, String pbattendDate, String pbpubDate, Integer pbviewCount, Integer pbanswerComplete, Integer pbCredits) {
		this.pbid = pbid;
        this.coId = coId;
        this.pbowner = pbowner;
        this.pbcrossType = pbcrossType;
        this.pbpositionType = pbpositionType;
        this.pbproblemType = pbproblemType;
		this.pbproblemTitle = pbproblemTitle;
		this.pbcity = pbcity;
		this.pbworkType = pbworkType;
		this.pbattendDate = pbattendDate;
		this.pbpubDate = pbpubDate;
		this.pbviewCount = pbviewCount;
		this.pbanswerComplete = pbanswerComplete;
		this.pbCredits = pbCredits;
	}

	public Integer getPbCredits() {
		return pbCredits;
	}

	public void setPbCredits(Integer pbCredits) {
		this.pbCredits = pbCredits;
	}

	public Integer getCoId() {
		return coId;
	}

	public void setCoId(Integer coId) {
		this.coId = coId;
	}

	public Integer getPbid() {
		return pbid;
	}

	public void setPbid(Integer pbid) {
		this.pbid = pbid;
	}

	public String getPbowner() {
		return pbowner;
	}

	public void setPbowner(String pbowner) {
		this.pbowner = pbowner;
	}

	public String getPbcrossType() {
		return pbcrossType;
	}

	public void setPbcrossType(String pbcrossType) {
		this.pbcrossType = pbcrossType;
	}

	public String getPbpositionType() {
		return pbpositionType;
	}

	public void setPbpositionType(String pbpositionType) {
		this.pbpositionType = pbpositionType;
	}

	public String getPbproblemType() {
		return pbproblemType;
	}

	public void setPbproblemType(String pbproblemType) {
		this.pbproblemType = pbproblemType;
	}

	public String getPbproblemTitle() {
		return pbproblemTitle;
	}

	public void setPbproblemTitle(String pbproblemTitle) {
		this.pbproblemTitle = pbproblemTitle;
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

	public String getPbpubDate() {
		return pbpubDate;
	}

	public void setPbpubDate(String pbpubDate) {
		this.pbpubDate = pbpubDate;
	}

	public Integer getPbviewCount() {
		return pbviewCount;
	}

	public void setPbviewCount(Integer pbviewCount) {
		this.pbviewCount = pbviewCount;
	}

	public Integer getPbanswerComplete() {
		return pbanswerComplete;
	}

	public void setPbanswerComplete(Integer pbanswerComplete) {
		this.pbanswerComplete = pbanswerComplete;
	}

}
