/*
 * Bundles what is shown for one detail: a problem type, a favourite marker, a text, a company
 * name, an attend date, view, like and discussion counts, a list of ProblemDiscussModel entries
 * and a WellChosenModel.Event. Fields are declared next to their accessors. The class is not
 * Serializable, and its int fields default to 0.
 */
package com.renvevio.model;

import java.util.List;

public class ProblemDetailModel {
	private String proType;
	public String getProType() {
		return proType;
	}

	public void setProType(String proType) {
		this.proType = proType;
	}

	/**
	 * ifFav is a primitive int, so a model that was never marked reports 0.
	 */
	private int ifFav;

	public int getIfFav() {
		return ifFav;
	}

	private String pbString;

	public void setIfFav(int ifFav) {
		this.ifFav = ifFav;
	}

	public String getPbString() {
		return pbString;
	}

	public void setPbString(String pbString) {
		this.pbString = pbString;
	}

	private String coNameString;

	public String getCoNameString() {
		return coNameString;
	}

	public void setCoNameString(String coNameString) {
		this.coNameString = coNameString;
	}

	private String attendDateString;

	public String getAttendDateString() {
		return attendDateString;
	}

	public void setAttendDateString(String attendDateString) {
		this.attendDateString = attendDateString;
	}

	/**
	 * viewCount, like and discussnum are primitive ints. They default to 0 and cannot hold null.
	 */
	private int viewCount;

	public int getViewCount() {
		return viewCount;
	}

	public void setViewCount(int viewCount) {
		this.viewCount = viewCount;
	}
	private int like;

	public int getLike() {
		return like;
	}

	public void setLike(int like) {
		this.like = like;
	}
	private int discussnum;

	public int getDiscussnum() {
		return discussnum;
	}

	public void setDiscussnum(int discussnum) {
		this.discussnum = discussnum;
	}

	/**
	 * The list is null until setProblemdiscusslist is called. The setter stores the caller's list
	 * itself, so later changes to that list are visible here.
	 */
	private List<ProblemDiscussModel> problemdiscusslist;

	public List<ProblemDiscussModel> getProblemdiscusslist() {
		return problemdiscusslist;
	}

	public void setProblemdiscusslist(List<ProblemDiscussModel> problemdiscusslist) {
		this.problemdiscusslist = problemdiscusslist;
	}



	/**
	 * The event reference is stored as passed and stays null if never set.
	 */
	private WellChosenModel. Event event;




	public WellChosenModel.Event getEvent() {
		return event;
	}

	public void setEvent(WellChosenModel.Event event) {
		this.event = event;
	}
}
