/*
 * Pairs a riid string with an image string, and both must be given at construction because there
 * is no no-arg constructor.
 */
package com.renvevio.model;

import java.io.Serializable;

@SuppressWarnings("serial")
public class RecommendActivityInfo implements Serializable {
    /**
     * A String here, whereas Recommendinfo keeps riid as an Integer, so moving values between the
     * two needs a conversion.
     */
    private String riid;
    private String srImage;

    public String getRiid() {
        return riid;
    }
    public void setRiid(String riid) {
        this.riid = riid;
    }
    public String getSrImage() {
        return srImage;
    }
    public void setSrImage(String srImage) {
        this.srImage = srImage;
    }
    public RecommendActivityInfo(String riid, String srImage) {
        this.riid = riid;
        this.srImage = srImage;
    }
}
