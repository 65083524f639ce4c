/*
 * Represents one discussion row, tied to a detail by pdid and to a user by uid, with a paparentId
 * reference, a text, a like count and a publish time string. All fields are nullable wrappers or
 * Strings. The class is Serializable and can be built in one call or filled through setters.
 */
package com.renvevio.model;

import java.io.Serializable;

public class ProblemDiscuss implements Serializable{
	private Integer pdicussid;
	private Integer pdid;
	private Integer uid;
	private Integer paparentId;
	private String painfo;
	/**
	 * palike is an Integer and reads as null on an instance built with the no-argument
	 * constructor.
	 */
	private Integer palike;
	private String papubTime;
	/**
	 * Takes all seven fields, the pdicussid identifier included, in declaration order.
	 */
	public ProblemDiscuss(Integer pdicussid, Integer pdid, Integer uid,
			Integer paparentId, 
			String painfo, Integer palike, String papubTime) {
		super();
		this.pdicussid = pdicussid;
		this.pdid = pdid;
		this.uid = uid;
		this.paparentId = paparentId;
		this.painfo = painfo;
		this.palike = palike;
		this.papubTime = papubTime;
	}
	public ProblemDiscuss() {
		super();
	}
	public Integer getPdicussid() {
		return pdicussid;
	}
	public void setPdicussid(Integer pdicussid) {
		this.pdicussid = pdicussid;
	}
	public Integer getPdid() {
		return pdid;
	}
	public void setPdid(Integer pdid) {
		this.pdid = pdid;
	}
	public Integer getUid() {
		return uid;
	}
	public void setUid(Integer uid) {
		this.uid = uid;
	}
	public Integer getPaparentId() {
		return paparentId;
	}
	public void setPaparentId(Integer paparentId) {
		this.paparentId = paparentId;
	}

	public String getPainfo() {
		return painfo;
	}
	public void setPainfo(String painfo) {
		this.painfo = painfo;
	}
	public Integer getPalike() {
		return palike;
	}
	public void setPalike(Integer palike) {
		this.palike = palike;
	}
	public String getPapubTime() {
		return papubTime;
	}
	public void setPapubTime(String papubTime) {
		this.papubTime = papubTime;
	}
	
	
}
