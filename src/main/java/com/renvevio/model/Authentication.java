/*
 * Serializable record of one credential shown for a tutor: a name, an icon and an image reference,
 * the tutor's id, and the ifView and flag markers. It holds data only, set through the constructor
 * or the setters.
 */
package com.renvevio.model;

import java.io.Serializable;

public class Authentication implements Serializable {
    /**
     * No constructor sets this key, so it stays null until setAuid is called.
     */
    private Integer auid;

    private String auName;

    private String auIcon;

    private String auImage;

    private Integer tutorid;

    private Integer ifView;

    private Integer flag;
    public Authentication() {
		super();
	}

	/**
	 * Sets every field except auid. ifView and flag are passed as Integer and are stored exactly
	 * as given, including null.
	 */
	public Authentication( String auName, String auIcon,
			String auImage, Integer tutorid, Integer ifView, Integer flag) {
		super();
		this.auName = auName;
		this.auIcon = auIcon;
		this.auImage = auImage;
		this.tutorid = tutorid;
		this.ifView = ifView;
		this.flag = flag;
	}

	public Integer getAuid() {
        return auid;
    }

    public void setAuid(Integer auid) {
        this.auid = auid;
    }

    public String getAuName() {
        return auName;
    }

    public void setAuName(String auName) {
        this.auName = auName;
    }

    public String getAuIcon() {
        return auIcon;
    }

    public void setAuIcon(String auIcon) {
        this.auIcon = auIcon;
    }

    public String getAuImage() {
        return auImage;
    }

    public void setAuImage(String auImage) {
        this.auImage = auImage;
    }

    public Integer getTutorid() {
        return tutorid;
    }

    public void setTutorid(Integer tutorid) {
        this.tutorid = tutorid;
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
