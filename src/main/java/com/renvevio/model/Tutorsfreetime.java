/*
 * A serializable record of one free period for a tutor: the tutor id, a date string and a dura
 * value. The three-argument constructor leaves freeid null, so it remains unset until setFreeid is
 * called.
 */
package com.renvevio.model;

import java.io.Serializable;

public class Tutorsfreetime implements Serializable{
	private Integer freeid;
	private Integer tutorid;
	/**
	 * The date is plain text. This class enforces no format, so comparisons depend on what callers
	 * store.
	 */
	private String date;
	/**
	 * dura is an Integer; no unit or bounds are applied here.
	 */
	private Integer dura;
	
	public Tutorsfreetime() {
		super();
		
	}
	

	public Tutorsfreetime(Integer tutorid, String date, Integer dura) {
		super();
		this.tutorid = tutorid;
		this.date = date;
		this.dura = dura;
	}

	public Integer getFreeid() {
		return freeid;
	}
	public void setFreeid(Integer freeid) {
		this.freeid = freeid;
	}
	public Integer getTutorid() {
		return tutorid;
	}
	public void setTutorid(Integer tutorid) {
		this.tutorid = tutorid;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public Integer getDura() {
		return dura;
	}
	public void setDura(Integer dura) {
		this.dura = dura;
	}
	
	
}
