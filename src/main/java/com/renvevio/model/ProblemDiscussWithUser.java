/*
 * Holds the same discussion fields as ProblemDiscuss together with the poster's uname and uface
 * strings, so one object carries both the discussion and its user's display data. Fields are
 * nullable wrappers or Strings. The class is Serializable and is built either empty or through the
 * nine-argument constructor.
 */
package com.renvevio.model;

import java.io.Serializable;

public class ProblemDiscussWithUser implements Serializable{
	private Integer pdicussid;
	private Integer pdid;
	private Integer uid;
	private String uname;
	private String uface;
	private Integer paparentId;
	private String painfo;
	private Integer palike;
	private String papubTime;

	/**
	 * uname and uface come right after uid and before paparentId in the parameter list. Positional
	 * callers must keep that order, because two adjacent Strings swapped in the call would compile
	 * without error.
	 */
	public ProblemDiscussWithUser(Integer pdicussid, Integer pdid, Integer uid, String uname, String uface, Integer paparentId, String painfo, Integer palike, String papubTime) {
		super();
		this.pdicussid = pdicussid;
		this.pdid = pdid;
		this.uid = uid;
		this.uname = uname;
		this.uface = uface;
		this.paparentId = paparentId;
		this.painfo = painfo;
		this.palike = palike;
		this.papubTime = papubTime;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getUface() {
		return uface;
	}

	public void setUface(String uface) {
		this.uface = uface;
	}

	/**
	 * Leaves every field null, including pdicussid and the user fields.
	 */
	public ProblemDiscussWithUser() {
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
