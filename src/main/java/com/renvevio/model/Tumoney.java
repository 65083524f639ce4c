/*
 * A serializable bean holding one money entry: its own id, an mdura value, an itemid and an
 * amount. The three-argument constructor leaves moneyid null until setMoneyid is called.
 */
package com.renvevio.model;

import java.io.Serializable;

public class Tumoney implements Serializable{
	private Integer moneyid;
	private Integer mdura;
	private Integer itemid;
	/**
	 * The amount is a Float, so decimal values are approximations; for example, 0.1f is not stored
	 * exactly.
	 */
	private Float money;
	
	
	public Tumoney() {
		super();
		
	}
	public Tumoney(Integer mdura, Integer itemid, Float money) {
		super();
		this.mdura = mdura;
		this.itemid = itemid;
		this.money = money;
	}
	public Integer getMoneyid() {
		return moneyid;
	}
	public void setMoneyid(Integer moneyid) {
		this.moneyid = moneyid;
	}
	public Integer getMdura() {
		return mdura;
	}
	public void setMdura(Integer mdura) {
		this.mdura = mdura;
	}
	public Integer getItemid() {
		return itemid;
	}
	public void setItemid(Integer itemid) {
		this.itemid = itemid;
	}
	public Float getMoney() {
		return money;
	}
	public void setMoney(Float money) {
		this.money = money;
	}
	
	
}
