/*
 * A serializable tutor profile: scalar fields for name, image, job, company, strengths and scores,
 * plus four lists of related records (Exs, Eduex, Otherexs, Authentication) that are attached only
 * through setters. Neither constructor sets tutorid, userid, tuImg or any list, so these stay null
 * until assigned. Serializing an instance also serializes whatever the lists hold, so those
 * element types must be serializable too.
 */
package com.renvevio.model;

import java.io.Serializable;
import java.util.List;

public class Tutors implements Serializable{
	private Integer tutorid;
	private String userid;
	private String tuName;
	private String tuImg;
	private String tuSign;
	private String tuJob;
	private String tuCpy;
	private String tuGoodIn;
	/**
	 * tuScores and tuScoreNum are stored independently. Neither setter touches the other, so
	 * callers that change one must keep the other consistent.
	 */
	private Float tuScores;
	private Integer tuScoreNum;
	private String tuAddTime;
	private Integer tuTuTime;
	
	/**
	 * ifView is an Integer with no range checks. Like flag, it is null after the no-arg
	 * constructor.
	 */
	private Integer ifView;
	private Integer flag;// 0 不显示 1显示
	
	/**
	 * The lists are held by reference. Each getter returns the same list object, so a caller that
	 * changes the returned list changes this tutor's data.
	 */
	private List<Exs> exslist;
	private List<Eduex> eduexlist;
	/**
	 * Because of this field name, the bean property and its accessors are called otherexslistList.
	 */
	private List<Otherexs> otherexslistList;
	private List<Authentication> authenticationlist;
	
	
	public Tutors() {
		super();
		
	}
	
	


	/**
	 * Short form: tuSign, tuJob, tuCpy and tuGoodIn remain null.
	 */
	public Tutors(String tuName, Float tuScores, Integer tuScoreNum,
			String tuAddTime, Integer tuTuTime, Integer ifView,Integer flag) {
		super();
		this.tuName = tuName;
		this.tuScores = tuScores;
		this.tuScoreNum = tuScoreNum;
		this.tuAddTime = tuAddTime;
		this.tuTuTime = tuTuTime;
		this.ifView = ifView;
		this.flag=flag;
	}




	/**
	 * Full form: fills every scalar field except tutorid, userid and tuImg.
	 */
	public Tutors(String tuName, String tuSign, String tuJob, String tuCpy,
			String tuGoodIn, Float tuScores, Integer tuScoreNum,
			String tuAddTime, Integer tuTuTime, Integer ifView,Integer flag) {
		super();
		this.tuName = tuName;
		this.tuSign = tuSign;
		this.tuJob = tuJob;
		this.tuCpy = tuCpy;
		this.tuGoodIn = tuGoodIn;
		this.tuScores = tuScores;
		this.tuScoreNum = tuScoreNum;
		this.tuAddTime = tuAddTime;
		this.tuTuTime = tuTuTime;
		this.ifView = ifView;
		this.flag=flag;
	}



	/**
	 * The matching setTutorid sits further down, next to the other scalar accessors.
	 */
	public Integer getTutorid() {
		return tutorid;
	}

	public String getUserid() {
		return userid;
	}




	public void setUserid(String userid) {
		this.userid = userid;
	}




	public List<Exs> getExslist() {
		return exslist;
	}




	public void setExslist(List<Exs> exslist) {
		this.exslist = exslist;
	}




	public List<Eduex> getEduexlist() {
		return eduexlist;
	}




	public void setEduexlist(List<Eduex> eduexlist) {
		this.eduexlist = eduexlist;
	}




	public List<Otherexs> getOtherexslistList() {
		return otherexslistList;
	}




	public void setOtherexslistList(List<Otherexs> otherexslistList) {
		this.otherexslistList = otherexslistList;
	}




	public List<Authentication> getAuthenticationlist() {
		return authenticationlist;
	}




	public void setAuthenticationlist(List<Authentication> authenticationlist) {
		this.authenticationlist = authenticationlist;
	}




	public String getTuImg() {
		return tuImg;
	}


	public void setTuImg(String tuImg) {
		this.tuImg = tuImg;
	}


	public void setTutorid(Integer tutorid) {
		this.tutorid = tutorid;
	}
	public String getTuName() {
		return tuName;
	}
	public void setTuName(String tuName) {
		this.tuName = tuName;
	}
	public String getTuSign() {
		return tuSign;
	}
	public void setTuSign(String tuSign) {
		this.tuSign = tuSign;
	}
	public String getTuJob() {
		return tuJob;
	}
	public void setTuJob(String tuJob) {
		this.tuJob = tuJob;
	}
	public String getTuCpy() {
		return tuCpy;
	}
	public void setTuCpy(String tuCpy) {
		this.tuCpy = tuCpy;
	}
	public String getTuGoodIn() {
		return tuGoodIn;
	}
	public void setTuGoodIn(String tuGoodIn) {
		this.tuGoodIn = tuGoodIn;
	}
	public Float getTuScores() {
		return tuScores;
	}
	public void setTuScores(Float tuScores) {
		this.tuScores = tuScores;
	}
	public Integer getTuScoreNum() {
		return tuScoreNum;
	}
	public void setTuScoreNum(Integer tuScoreNum) {
		this.tuScoreNum = tuScoreNum;
	}
	public String getTuAddTime() {
		return tuAddTime;
	}
	public void setTuAddTime(String tuAddTime) {
		this.tuAddTime = tuAddTime;
	}
	/**
	 * tuTuTime is an Integer; no unit or range is defined in this class.
	 */
	public Integer getTuTuTime() {
		return tuTuTime;
	}
	public void setTuTuTime(Integer tuTuTime) {
		this.tuTuTime = tuTuTime;
	}
	public Integer getIfView() {
		return ifView;
	}
	public void setIfView(Integer ifView) {
		this.ifView = ifView;
	}




	public Integer getFlag() {
		return flag;
	}




	public void setFlag(Integer flag) {
		this.flag = flag;
	}
	
	
	
}
