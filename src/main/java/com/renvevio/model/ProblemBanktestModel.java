/*
 * Groups a publish time, a discussion count, an id, an image, a title and a WellChosenModel.Event
 * reference. Some fields are declared between accessor pairs rather than at the top. The class is
 * not Serializable, and its int fields start at 0 instead of null.
 */
package com.renvevio.model;

public class ProblemBanktestModel {
	private String pbpubtime;
	private int pbdiscussnum;
	/**
	 * setEvent stores the reference it receives without copying it, so later changes to that
	 * object show through this model.
	 */
	private WellChosenModel.Event event;

	public String getPbpubtime() {
		return pbpubtime;
	}

	public void setPbpubtime(String pbpubtime) {
		this.pbpubtime = pbpubtime;
	}

	public int getPbdiscussnum() {
		return pbdiscussnum;
	}

	public void setPbdiscussnum(int pbdiscussnum) {
		this.pbdiscussnum = pbdiscussnum;
	}

	public int getPbid() {
		return pbid;
	}

	public void setPbid(int pbid) {
		this.pbid = pbid;
	}

	/**
	 * pbid is a primitive int, so an unset model reports id 0.
	 */
	private int pbid;
	public String getPbimg() {
		return pbimg;
	}

	public void setPbimg(String pbimg) {
		this.pbimg = pbimg;
	}

	private String pbimg;
	public String getPbtitle() {
		return pbtitle;
	}

	public void setPbtitle(String pbtitle) {
		this.pbtitle = pbtitle;
	}

	private String pbtitle;

	public WellChosenModel.Event getEvent() {
		return event;
	}

	public void setEvent(WellChosenModel.Event event) {
		this.event = event;
	}

}
