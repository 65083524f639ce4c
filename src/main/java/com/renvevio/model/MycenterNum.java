/*
 * Holds the counts shown on a personal center page: notes, favourited recruit and recommend
 * entries, credits, appointments, favourited problems and problem answers. The fields are public
 * and also have getters and setters, so they can be read or written either way. Each count is a
 * primitive int and starts at 0.
 */
package com.renvevio.model;

/**
 * 这个实体bean装的数据为 收藏的推荐和招聘信息的数量、我的消息的数量、我的积分的数量、预约信息的数量
 */
public class MycenterNum {
	/**
	 * Public, like every count here, so direct writes skip setNotenum.
	 */
	public int notenum;
	public int getNotenum() {
		return notenum;
	}

	public void setNotenum(int notenum) {
		this.notenum = notenum;
	}

	public int myfavrecruit;
	public int myfavrecommend;
	public int creditsnum;
	public int appointsnum;
	public int problemfavnum;
	public int problemanswersnum;

	public int getMyfavrecruit() {
		return myfavrecruit;
	}

	public void setMyfavrecruit(int myfavrecruit) {
		this.myfavrecruit = myfavrecruit;
	}

	public int getMyfavrecommend() {
		return myfavrecommend;
	}

	public void setMyfavrecommend(int myfavrecommend) {
		this.myfavrecommend = myfavrecommend;
	}

	public int getCreditsnum() {
		return creditsnum;
	}

	public void setCreditsnum(int creditsnum) {
		this.creditsnum = creditsnum;
	}

	public int getAppointsnum() {
		return appointsnum;
	}

	public void setAppointsnum(int appointsnum) {
		this.appointsnum = appointsnum;
	}

	public int getProblemfavnum() {
		return problemfavnum;
	}

	public void setProblemfavnum(int problemfavnum) {
		this.problemfavnum = problemfavnum;
	}

	public int getProblemanswersnum() {
		return problemanswersnum;
	}

	public void setProblemanswersnum(int problemanswersnum) {
		this.problemanswersnum = problemanswersnum;
	}

}
