/*
 * Records that one user marked one item of a given type, identified by the user id, the info type
 * string and the info id. The class carries afinal annotations on the class and on id. The no-arg
 * constructor leaves defaults of 0, an empty string and 0 rather than null.
 */
package com.renvevio.model;

import net.tsz.afinal.a.a.a_2;
import net.tsz.afinal.a.a.e_2;

@e_2(a = "UserFavoriteRecord")
public class UserFavoriteRecord {
	@a_2(a = "id")
	private int id;
	/**
	 * These three fields are package-private. Other classes in com.renvevio.model can read and
	 * write them directly, bypassing the setters.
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
	 * Argument order is id, infoID, userID, infoTpye. Because the middle two are both ints,
	 * swapping them compiles without error.
	 */
	public UserFavoriteRecord(int id, int infoID, int userID, String infoTpye) {
		super();
		this.id = id;
		this.infoID = infoID;
		this.userID = userID;
		this.infoTpye = infoTpye;
	}

	public void setUserID(int userID) {
		this.userID = userID;
	}

	public UserFavoriteRecord() {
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
