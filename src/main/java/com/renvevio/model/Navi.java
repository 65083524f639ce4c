/*
 * Serializable entry describing a school: its id, name, location, description and a picture
 * reference. It holds data only.
 */
package com.renvevio.model;

import java.io.Serializable;

public class Navi implements Serializable {
	private Integer naId;
	private String naSchool;
	private String naLocation;
	private String naDescribe;

	private String naPic;
	
	public Navi() {
		super();
	}
	/**
	 * Sets all five fields, so an object built this way has no null field unless the caller passes
	 * null.
	 */
	public Navi(Integer naId, String naSchool, String naLocation,
			String naDescribe, String naPic) {
		super();
		this.naId = naId;
		this.naSchool = naSchool;
		this.naLocation = naLocation;
		this.naDescribe = naDescribe;
		this.naPic = naPic;
	}
	public String getNaPic() {
		return naPic;
	}
	public void setNaPic(String naPic) {
		this.naPic = naPic;
	}
	public Integer getNaId() {
		return naId;
	}
	public void setNaId(Integer naId) {
		this.naId = naId;
	}
	public String getNaSchool() {
		return naSchool;
	}
	public void setNaSchool(String naSchool) {
		this.naSchool = naSchool;
	}
	public String getNaLocation() {
		return naLocation;
	}
	public void setNaLocation(String naLocation) {
		this.naLocation = naLocation;
	}
	public String getNaDescribe() {
		return naDescribe;
	}
	public void setNaDescribe(String naDescribe) {
		this.naDescribe = naDescribe;
	}

}
