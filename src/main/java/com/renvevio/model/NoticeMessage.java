/*
 * Serializable notice for one user: its id, the user id, a type code, the id of the item the
 * notice points to, the time it was added, its text, a read marker and a flag. It holds data only.
 */
package com.renvevio.model;

import java.io.Serializable;

/**
 * 通知的消息
 */

public class NoticeMessage implements Serializable {
	
	/**
	 * A fixed version id keeps earlier serialized notices readable while the fields stay
	 * compatible. Changing it makes those stored forms fail to load.
	 */
	private static final long serialVersionUID = 1L;

	private Integer noid;
	private Integer userid;
	private Integer notype;//0是预约信息1是咨询问答2是收藏推荐3是招聘4是面经收藏5是试题收藏6是关注导师7是关注学校
	private Integer noinfoid;//0是预约信息的id1是咨询问答的id2是收藏推荐的id
	private String noaddtime;
	private String nocontent;
	/**
	 * Kept as an Integer read marker, so it is null until it is set.
	 */
	private Integer noifread;
	/**
	 * A String here, while the other classes in this package keep flag as an Integer.
	 */
	private String flag;

	public NoticeMessage() {
		super();
	}

	/**
	 * Leaves noid, userid and flag null, so the owning user has to be set through setUserid.
	 */
	public NoticeMessage(Integer notype, Integer noinfoid,
			String noaddtime, String nocontent, Integer noifread) {
		super();
		this.notype = notype;
		this.noinfoid = noinfoid;
		this.noaddtime = noaddtime;
		this.nocontent = nocontent;
		this.noifread = noifread;
	}

	public String getNoaddtime() {
		return noaddtime;
	}

	public void setNoaddtime(String noaddtime) {
		this.noaddtime = noaddtime;
	}

	public void setNocontent(String nocontent) {
		this.nocontent = nocontent;
	}

	public String getNocontent() {
		return nocontent;
	}

	public void setNoid(Integer noid) {
		this.noid = noid;
	}

	public Integer getNoid() {
		return noid;
	}

	public Integer getNoifread() {
		return noifread;
	}

	public void setNoifread(Integer noifread) {
		this.noifread = noifread;
	}

	public void setNoinfoid(Integer noinfoid) {
		this.noinfoid = noinfoid;
	}

	public Integer getNoinfoid() {
		return noinfoid;
	}

	public void setNotype(Integer notype) {
		this.notype = notype;
	}

	public Integer getNotype() {
		return notype;
	}

	public void setUserid(Integer userid) {
		this.userid = userid;
	}

	public Integer getUserid() {
		return userid;
	}

	/**
	 * @param flag
	 *            the flag to set
	 */
	public void setFlag(String flag) {
		this.flag = flag;
	}

	/**
	 * @return the flag
	 */
	public String getFlag() {
		return flag;
	}
}
