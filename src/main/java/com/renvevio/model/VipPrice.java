/*
 * A serializable price option with an id, current price, description, validity value, type and
 * type description. It fixes serialVersionUID, so serialized data stays readable after compatible
 * field changes. The four-argument constructor leaves type and descripType null.
 */
package com.renvevio.model;

import java.io.Serializable;

public class VipPrice  implements Serializable{
	
	
	/**
	 * Java serialization checks this fixed value instead of one derived from the class shape.
	 */
	private static final long serialVersionUID = 1L;
	
	
	
	private Integer id;
	/**
	 * The price is a Double, so decimal amounts are approximations.
	 */
	private Double nowPrice;
	private String descrip;
	/**
	 * validtime is an Integer whose unit is not defined in this class.
	 */
	private Integer validtime;
	private Integer type;
	private String descripType;
	
	public VipPrice() {

	}

	/**
	 * The int parameter is autoboxed into id. This constructor therefore cannot set id to null,
	 * unlike setId.
	 */
	public VipPrice(int i, Double nowPrice, String descrip,
			Integer validtime) {
		super();
		this.id = i;
		this.nowPrice = nowPrice;
		this.descrip = descrip;
		this.validtime = validtime;
	}
	
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Double getNowPrice() {
		return nowPrice;
	}

	public void setNowPrice(Double nowPrice) {
		this.nowPrice = nowPrice;
	}

	
	public String getDescrip() {
		return descrip;
	}

	public void setDescrip(String descrip) {
		this.descrip = descrip;
	}

	public Integer getValidtime() {
		return validtime;
	}
	
	public void setValidtime(Integer validtime) {
		this.validtime = validtime;
	}
	
	public Integer getType() {
		return type;
	}
	
	public void setType(Integer type) {
		this.type = type;
	}
	
	public String getDescripType() {
		return descripType;
	}
	
	public void setDescripType(String descripType) {
		this.descripType = descripType;
	}
	

}
