/*
 * Holds a special-topic entry with an id, image, tag and intro. The only constructor sets the id
 * and image, and the tag and intro stay null until their setters run.
 */
package com.renvevio.model;

import java.io.Serializable;

@SuppressWarnings("serial")
public class RecommendSpecialInfo implements Serializable {
    private String srTag;
    private String srIntro;
    /**
     * A primitive int, so it defaults to 0 and can never be null, unlike the boxed ids in the
     * other model classes.
     */
    private int srId;
    private String srImage;

    public String getSrTag() {
        return srTag;
    }
    public void setSrTag(String srTag) {
        this.srTag = srTag;
    }
    public String getSrIntro() {
        return srIntro;
    }
    public void setSrIntro(String srIntro) {
        this.srIntro = srIntro;
    }
    public int getSrId() {
        return srId;
    }
    public void setSrId(int srId) {
        this.srId = srId;
    }
    public String getSrImage() {
        return srImage;
    }
    public void setSrImage(String srImage) {
        this.srImage = srImage;
    }
    /**
     * The only constructor. It sets srId and srImage, so srTag and srIntro begin as null.
     */
    public RecommendSpecialInfo(int srId, String srImage) {
        this.srId = srId;
        this.srImage = srImage;
    }
}
