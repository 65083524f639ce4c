package com.renvevio.model;

import net.tsz.afinal.a.a.a_2;
import net.tsz.afinal.a.a.e_2;

/**
 * The name in this annotation is a string literal, so renaming the class leaves it unchanged.
 */
@e_2(a = "OffInterviewRecoder")
public class OffInterviewRecoder {
	/**
	 * Likewise "id" is a literal, so renaming the field does not update this string.
	 */
	@a_2(a = "id")
	private int id;
	private String mainPath;// 主视频路径
	/**
	 * mainTimeList and subTimeList are plain Strings; nothing here keeps them consistent with
	 * totleTime.
	 */
	private String mainTimeList;// 主视频时长列表
	/**
	 * An int, so a recording built with the no-arg constructor reports a total time of 0.
	 */
	private int totleTime;// 视频总时长
	private String subPath;// 副视频路径
	private String subTimeList;// 副视频时长列表
	private String creatTime;// 创建时间
	private String recodName;// 录制回放名称
	private String videoType;// 视频信息

	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Leaves every String field null and id and totleTime at 0.
	 */
	public OffInterviewRecoder() {
		super();
	}

	/**
	 * @param id
	 * @param mainPath
	 * @param mainTimeList
	 * @param totleTime
	 * @param subPath
	 * @param subTimeList
	 * @param creatTime
	 * @param recodName
	 * @param videoType
	 */
	public OffInterviewRecoder(int id, String mainPath, String mainTimeList, int totleTime,
			String subPath, String subTimeList, String creatTime,
			String recodName, String videoType) {
		// subPath, subTimeList, creatTime, recodName and videoType are five String arguments in a
		// row. Swapping two of them still compiles, and none is checked.
		super();
		this.id = id;
		this.mainPath = mainPath;
		this.mainTimeList = mainTimeList;
		this.totleTime = totleTime;
		this.subPath = subPath;
		this.subTimeList = subTimeList;
		this.creatTime = creatTime;
		this.recodName = recodName;
		this.videoType = videoType;
	}

	/**
	 * @return the mainPath
	 */
	public String getMainPath() {
		return mainPath;
	}

	/**
	 * @param mainPath
	 *            the mainPath to set
	 */
	public void setMainPath(String mainPath) {
		this.mainPath = mainPath;
	}

	/**
	 * @return the mainTimeList
	 */
	public String getMainTimeList() {
		return mainTimeList;
	}

	/**
	 * @param mainTimeList
	 *            the mainTimeList to set
	 */
	public void setMainTimeList(String mainTimeList) {
		this.mainTimeList = mainTimeList;
	}

	/**
	 * @return the totleTime
	 */
	public int getTotleTime() {
		return totleTime;
	}

	/**
	 * @param totleTime
	 *            the totleTime to set
	 */
	public void setTotleTime(int totleTime) {
		this.totleTime = totleTime;
	}

	/**
	 * @return the subPath
	 */
	public String getSubPath() {
		return subPath;
	}

	/**
	 * @param subPath
	 *            the subPath to set
	 */
	public void setSubPath(String subPath) {
		this.subPath = subPath;
	}

	/**
	 * @return the subTimeList
	 */
	public String getSubTimeList() {
		return subTimeList;
	}

	/**
	 * @param subTimeList
	 *            the subTimeList to set
	 */
	public void setSubTimeList(String subTimeList) {
		this.subTimeList = subTimeList;
	}

	/**
	 * @return the creatTime
	 */
	public String getCreatTime() {
		return creatTime;
	}

	/**
	 * @param creatTime
	 *            the creatTime to set
	 */
	public void setCreatTime(String creatTime) {
		this.creatTime = creatTime;
	}

	/**
	 * @return the recodName
	 */
	public String getRecodName() {
		return recodName;
	}

	/**
	 * @param recodName
	 *            the recodName to set
	 */
	public void setRecodName(String recodName) {
		this.recodName = recodName;
	}

	/**
	 * @return the videoType
	 */
	public String getVideoType() {
		return videoType;
	}

	/**
	 * @param videoType
	 *            the videoType to set
	 */
	public void setVideoType(String videoType) {
		this.videoType = videoType;
	}
	

}
