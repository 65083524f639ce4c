/*
 * Holds one detail entry of a bank: ids pdid and pbid, an order value pborder, an info text,
 * counters, flag fields and a company name. It can also carry the parent Problembank and a list of
 * ProblemDiscuss rows. The four-argument constructor fills only the ids, the order and the info,
 * and everything else is set separately. The class is Serializable, and the nested objects are
 * only as complete as the caller makes them.
 */
package com.renvevio.model;

import java.io.Serializable;
import java.util.List;

public class ProblemDetail implements Serializable {
	private Integer pdid;
	private Integer pbid;
	private Integer pborder;
	private String pbinfo;
	/**
	 * ifFa starts at 0, not null, so getIfFa returns 0 on a fresh instance. setIfFa(null) can
	 * still make it null.
	 */
	private Integer ifFa = 0;
	/**
	 * The int counters and flags that follow default to 0 when no setter is called, so 0 cannot
	 * tell "not loaded" apart from a real zero.
	 */
	private int pdviewcount;
	private int pdlike;
	private int discountnum;
	private int isfavorite;
	private int ifWellChosen;
	private String coName;
    public int getDiscountnum() {
		return discountnum;
	}
	public void setDiscountnum(int discountnum) {
		this.discountnum = discountnum;
	}
	public int getPdviewcount() {
		return pdviewcount;
	}
	public void setPdviewcount(int pdviewcount) {
		this.pdviewcount = pdviewcount;
	}
	public int getPdlike() {
		return pdlike;
	}
	public void setPdlike(int pdlike) {
		this.pdlike = pdlike;
	}

	public Problembank getProblembank() {
		return problembank;
	}
	public void setProblembank(Problembank problembank) {
		this.problembank = problembank;
	}
	public List<ProblemDiscuss> getProdisList() {
		return prodisList;
	}
	public void setProdisList(List<ProblemDiscuss> prodisList) {
		this.prodisList = prodisList;
	}
	/**
	 * problembank and prodisList stay null until set. The setters keep the given references as
	 * they are, so check for null before iterating prodisList.
	 */
	private Problembank problembank;
	private List<ProblemDiscuss> prodisList;
	
	public Integer getIfFa() {
		return ifFa;
	}
	public void setIfFa(Integer ifFa) {
		this.ifFa = ifFa;
	}
	
	
	public Integer getPbid() {
		return pbid;
	}
	public void setPbid(Integer pbid) {
		this.pbid = pbid;
	}
	public Integer getPdid() {
		return pdid;
	}
	public void setPdid(Integer pdid) {
		this.pdid = pdid;
	}
	public Integer getPborder() {
		return pborder;
	}
	public void setPborder(Integer pborder) {
		this.pborder = pborder;
	}
	public String getPbinfo() {
		return pbinfo;
	}
	public void setPbinfo(String pbinfo) {
		this.pbinfo = pbinfo;
	}
	public ProblemDetail() {
		super();
	}
	/**
	 * Fills only the ids, the order and the info. ifFa stays 0, the int fields stay 0, and
	 * problembank, prodisList and coName stay null.
	 */
	public ProblemDetail(Integer pdid, Integer pbid, Integer pborder,
			String pbinfo) {
		super();
		this.pdid = pdid;
		this.pbid = pbid;
		this.pborder = pborder;
		this.pbinfo = pbinfo;
	}
	
	
	public int getIsfavorite() {
		return isfavorite;
	}
	public void setIsfavorite(int isfavorite) {
		this.isfavorite = isfavorite;
	}
	public int getIfWellChosen() {
		return ifWellChosen;
	}
	public void setIfWellChosen(int ifWellChosen) {
		this.ifWellChosen = ifWellChosen;
	}
	public String getCoName() {
		return coName;
	}
	public void setCoName(String coName) {
		this.coName = coName;
	}
	
	
	
	
	
	
}
