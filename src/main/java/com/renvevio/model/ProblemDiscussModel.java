/*
 * Describes a discussion entry for display: discussion id, user id, image, user name, user level,
 * publish time, like count and text. The int fields default to 0 and the strings to null. The last
 * three fields are declared after their accessors. The class is Serializable and has only the
 * implicit default constructor, so every value comes in through setters.
 */
package com.renvevio.model;

import java.io.Serializable;

public class ProblemDiscussModel implements Serializable {
	/**
	 * prodiscussid and userid are primitive ints, so an entry whose ids were never set reports 0
	 * rather than null.
	 */
	private int prodiscussid;
	private int userid;
	private String usimgString;
	private String usernameString;
	private int userlevel;

	public int getProdiscussid() {
		return prodiscussid;
	}

	public void setProdiscussid(int prodiscussid) {
		this.prodiscussid = prodiscussid;
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public String getUsimgString() {
		return usimgString;
	}

	public void setUsimgString(String usimgString) {
		this.usimgString = usimgString;
	}

	public String getUsernameString() {
		return usernameString;
	}

	public void setUsernameString(String usernameString) {
		this.usernameString = usernameString;
	}

	public int getUserlevel() {
		return userlevel;
	}

	public void setUserlevel(int userlevel) {
		this.userlevel = userlevel;
	}

	public String getPubtimeString() {
		return pubtimeString;
	}

	public void setPubtimeString(String pubtimeString) {
		this.pubtimeString = pubtimeString;
	}

	public int getLike() {
		return like;
	}

	public void setLike(int like) {
		this.like = like;
	}

	public String getPainfoString() {
		return painfoString;
	}

	public void setPainfoString(String painfoString) {
		this.painfoString = painfoString;
	}

	/**
	 * The publish time is kept as a string, so any formatting happens before setPubtimeString is
	 * called.
	 */
	private String pubtimeString;
	private int like;
	private String painfoString;


}
