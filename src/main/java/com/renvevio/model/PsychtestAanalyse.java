/*
 * Holds one analysis record tied to a ptid value as a Serializable bean. Two constructors differ
 * only in whether an image string is included; anid is never set by either. Fields are otherwise
 * read and replaced through plain getters and setters.
 */
package com.renvevio.model;

import java.io.Serializable;

@SuppressWarnings("serial")
public class PsychtestAanalyse implements Serializable {
    /**
     * Set only through setAnid, because neither constructor takes it.
     */
    private Integer anid;
    private Integer ptid;
    private String anText;
    private String anContentTitle;
    private String anContent;
    private String anImage;

    public PsychtestAanalyse() {
    }

    /**
     * Leaves anid and anImage null.
     */
    public PsychtestAanalyse(Integer ptid, String anText,
                             String anContentTitle, String anContent) {
        this.ptid = ptid;
        this.anText = anText;
        this.anContentTitle = anContentTitle;
        this.anContent = anContent;
    }

    /**
     * anImage comes third, between anText and anContentTitle. Since every parameter after ptid is
     * a String, moving a call from the four-argument form without inserting the image shifts the
     * title into anImage and the content into anContentTitle, and the compiler does not catch it.
     */
    public PsychtestAanalyse(Integer ptid, String anText, String anImage,
                             String anContentTitle, String anContent) {
        this.ptid = ptid;
        this.anText = anText;
        this.anImage = anImage;
        this.anContentTitle = anContentTitle;
        this.anContent = anContent;
    }

    public Integer getAnid() {
        return anid;
    }

    public void setAnid(Integer anid) {
        this.anid = anid;
    }

    public Integer getPtid() {
        return ptid;
    }

    public void setPtid(Integer ptid) {
        this.ptid = ptid;
    }

    public String getAnText() {
        return anText;
    }

    public void setAnText(String anText) {
        this.anText = anText;
    }

    public String getAnImage() {
        return anImage;
    }

    public void setAnImage(String anImage) {
        this.anImage = anImage;
    }

    public String getAnContentTitle() {
        return anContentTitle;
    }

    public void setAnContentTitle(String anContentTitle) {
        this.anContentTitle = anContentTitle;
    }

    public String getAnContent() {
        return anContent;
    }

    public void setAnContent(String anContent) {
        this.anContent = anContent;
    }


}
