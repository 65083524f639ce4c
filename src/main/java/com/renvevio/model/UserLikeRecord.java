/*
 * Has the same shape as UserFavoriteRecord, with a user id, info type string and info id, but is a
 * separate class with its own annotation value. The no-arg constructor leaves defaults of 0, an
 * empty string and 0.
 */
package com.renvevio.model;

import net.tsz.afinal.a.a.a_2;
import net.tsz.afinal.a.a.e_2;

@e_2(a = "UserLikeRecord")
public class UserLikeRecord {
	@a_2(a = "id")
	private int id;
	/**
	 * These fields are package-private, so same-package code can change them without going through
	 * the setters.
	 */
	int userID = 0;
	String infoTpye = "";
	int infoID = 0;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getUserID() {
		return userID;
	}

	/**
	 * Arguments come as id, infoID, userID, infoTpye, and exchanging the two int arguments still
	 * compiles.
	 */
	public UserLikeRecord(int id, int infoID, int userID, String infoTpye) {
		super();
		this.id = id;
		this.infoID = infoID;
		this.userID = userID;
		this.infoTpye = infoTpye;
	}

	public void setUserID(int userID) {
		this.userID = userID;
	}

	public UserLikeRecord() {
		super();

	}

	public String getInfoTpye() {
		return infoTpye;
	}

	public void setInfoTpye(String infoTpye) {
		this.infoTpye = infoTpye;
	}

	public int getInfoID() {
		return infoID;
	}

	public void setInfoID(int infoID) {
		this.infoID = infoID;
	}

}
