/*
 * Pairs a charge amount with a list of Tutorsfreetime slots; only the implicit no-arg constructor
 * exists, so both start null.
 */
package com.renvevio.model;

import java.io.Serializable;
import java.util.List;

public class TutorsCharge implements Serializable{
	private Integer charge;
	/**
	 * The list is held by reference, and the getter returns that same object.
	 */
	private List<Tutorsfreetime> tutortime;
	
	public List<Tutorsfreetime> getTutortime() {
		return tutortime;
	}
	public void setTutortime(List<Tutorsfreetime> tutortime) {
		this.tutortime = tutortime;
	}
	public Integer getCharge() {
		return charge;
	}
	public void setCharge(Integer charge) {
		this.charge = charge;
	}
	
	

}
