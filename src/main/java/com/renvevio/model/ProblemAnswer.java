/*
 * Represents one answer row, tied to a detail by pdid and to a user by uid. It also holds a
 * paparentId reference, three text fields (paintent, pathought, painfo), a like count and a
 * publish time string. Every field is a nullable wrapper or String. The class is Serializable and
 * is filled either through the nine-argument constructor or through setters.
 */
package com.renvevio.model;

import java.io.Serializable;

public class ProblemAnswer implements Serializable{

	private Integer paid;
	private Integer pdid;
	private Integer uid;
	private Integer paparentId;
	private String paintent;
	private String pathought;
	private String painfo;
	/**
	 * palike is an Integer, so a row with no count set reads as null, not 0.
	 */
	private Integer palike;
	/**
	 * The publish time is a plain string, and no format or time zone is applied here.
	 */
	private String papubTime;
	
	/**
	 * This constructor takes paid as well, so the caller supplies the identifier and every field
	 * is filled in one call. The no-argument constructor below leaves all of them null.
	 */
	public ProblemAnswer(Integer paid, Integer pdid, Integer uid,
			Integer paparentId, String paintent,
			String pathought, String painfo, Integer palike, String papubTime) {
		super();
		this.paid = paid;
		this.pdid = pdid;
		this.uid = uid;
		this.paparentId = paparentId;
		this.paintent = paintent;
		this.pathought = pathought;
		this.painfo = painfo;
		this.palike = palike;
		this.papubTime = papubTime;
	}
	
	public ProblemAnswer() {
		super();
	}
	public Integer getPaid() {
		return paid;
	}
	public void setPaid(Integer paid) {
		this.paid = paid;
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
	public String getPaintent() {
		return paintent;
	}
	public void setPaintent(String paintent) {
		this.paintent = paintent;
	}
	public String getPathought() {
		return pathought;
	}
	public void setPathought(String pathought) {
		this.pathought = pathought;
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
