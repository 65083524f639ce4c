/*
 * A bean with a no-argument constructor and a plain getter and setter for each field, with no
 * checks, so an instance can be created empty and filled field by field. id is the only field
 * annotated on its own and is kept apart from rid, which is the talk's id.
 */
package com.renvevio.model;

import net.tsz.afinal.a.a.a_2;
import net.tsz.afinal.a.a.e_2;

/**
 * A recruitment-talk reminder kept in the local database: the talk (rid and its details) and the
 * moment the user wants the alarm, userdate "yyyy-MM-dd" and usertime "HH:mm".
 */
@e_2(a = "RcruitmentRemind")
public class RcruitmentRemind {
	@a_2(a = "id")
	private int id;
	private int rid;
	private String coName;
	private String school;
	private String location;
	private String date;
	private String time;
	private String clogo;
	/**
	 * The alarm's date and time are kept apart from date and time, which belong to the talk. All
	 * four are plain strings that nothing here parses or checks.
	 */
	private String userdate;
	private String usertime;

	public RcruitmentRemind() {
		super();
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getRid() {
		return rid;
	}

	public void setRid(int rid) {
		this.rid = rid;
	}

	public String getCoName() {
		return coName;
	}

	public void setCoName(String coName) {
		this.coName = coName;
	}

	public String getSchool() {
		return school;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getClogo() {
		return clogo;
	}

	public void setClogo(String clogo) {
		this.clogo = clogo;
	}

	public String getUserdate() {
		return userdate;
	}

	public void setUserdate(String userdate) {
		this.userdate = userdate;
	}

	public String getUsertime() {
		return usertime;
	}

	public void setUsertime(String usertime) {
		this.usertime = usertime;
	}
}
