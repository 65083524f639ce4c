/*
 * Plain data holder for one purchase: the buying user's id, the kind of item and the item's id,
 * each an int, plus a separate id field for the row.
 */
package com.renvevio.model;

import net.tsz.afinal.a.a.a_2;
import net.tsz.afinal.a.a.e_2;

/**
 * A local record that a user bought an item (infoTpye is an int here, unlike the favourite and
 * like records).
 */
@e_2(a = "UserBuyRecord")
public class UserBuyRecord {
	@a_2(a = "id")
	private int id;
	/**
	 * All three stay 0 until a setter is called, so an unset record reads as user 0, type 0, item
	 * 0.
	 */
	int userID = 0;
	int infoTpye = 0;
	int infoID = 0;

	public UserBuyRecord() {
		super();
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getUserID() {
		return userID;
	}

	public void setUserID(int userID) {
		this.userID = userID;
	}

	public int getInfoTpye() {
		return infoTpye;
	}

	public void setInfoTpye(int infoTpye) {
		this.infoTpye = infoTpye;
	}

	public int getInfoID() {
		return infoID;
	}

	public void setInfoID(int infoID) {
		this.infoID = infoID;
	}
}
