/*
 * Describes one list entry for a test: type, view type, origin, view count, title, a ptRe text, an
 * image string, a reTime string and an ifView marker, plus its ptid. Instances are built empty or
 * through the nine-argument constructor, which leaves ptid unset. The class is Serializable and
 * does no checks of its own.
 */
package com.renvevio.model;

import java.io.Serializable;

public class PBPsychtestList implements Serializable {
	private Integer ptid;
    private String ptType;
    private String ptOrigin;
    private Integer ptViewCount;
    private String ptTitle;
    private String ptRe;
    private String ptImage;
    /**
     * reTime is kept as a string, and no date format is enforced here.
     */
    private String reTime;
    /**
     * ifView is a nullable Integer. Reading it into an int without a null check throws
     * NullPointerException when it was never set.
     */
    private Integer ifView;
    private String ptViewType;

	public PBPsychtestList() {
	}

	/**
	 * The parameter order does not follow the field order. ptViewType comes second, right after
	 * ptType, so positional callers must pass it there. For example, new PBPsychtestList("a", "b",
	 * ...) stores "b" in ptViewType, not in ptOrigin. ptid is not a parameter and stays null until
	 * setPtid.
	 */
	public PBPsychtestList(String ptType, String ptViewType, String ptOrigin, Integer ptViewCount, String ptTitle, String ptRe, String ptImage, String reTime, Integer ifView) {
		this.ptType = ptType;
        this.ptOrigin = ptOrigin;
        this.ptViewCount = ptViewCount;
        this.ptTitle = ptTitle;
        this.ptRe = ptRe;
        this.ptImage = ptImage;
        this.reTime = reTime;
		this.ifView = ifView;
		this.ptViewType = ptViewType;
	}

	public Integer getPtid() {
		return ptid;
	}

	public String getPtViewType() {
		return ptViewType;
	}

	public void setPtViewType(String ptViewType) {
		this.ptViewType = ptViewType;
	}

	public void setPtid(Integer ptid) {
		this.ptid = ptid;
	}

	public String getPtType() {
		return ptType;
	}

	public void setPtType(String ptType) {
		this.ptType = ptType;
	}

	public String getPtOrigin() {
		return ptOrigin;
	}

	public void setPtOrigin(String ptOrigin) {
		this.ptOrigin = ptOrigin;
	}

	public Integer getPtViewCount() {
		return ptViewCount;
	}

	public void setPtViewCount(Integer ptViewCount) {
		this.ptViewCount = ptViewCount;
	}

	public String getPtTitle() {
		return ptTitle;
	}

	public void setPtTitle(String ptTitle) {
		this.ptTitle = ptTitle;
	}

	public String getPtRe() {
		return ptRe;
	}

	public void setPtRe(String ptRe) {
		this.ptRe = ptRe;
	}

	public String getPtImage() {
		return ptImage;
	}

	public void setPtImage(String ptImage) {
		this.ptImage = ptImage;
	}

	public String getReTime() {
		return reTime;
	}

	public void setReTime(String reTime) {
		this.reTime = reTime;
	}

	public Integer getIfView() {
		return ifView;
	}

	public void setIfView(Integer ifView) {
		this.ifView = ifView;
	}


}
