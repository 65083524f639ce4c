/*
 * Holds one full recommended-item record, including its detail text, as a Serializable bean. The
 * large constructor fills eleven fields, and srtag and ifFav are left for setters. A no-arg
 * constructor leaves everything null. Fields are then read or replaced one at a time through
 * getters and setters. RecommendinfoList carries a reduced set of the same fields without the
 * detail text.
 */
package com.renvevio.model;

import java.io.Serializable;

/**
 * 首页推介信息实体类
 */
@SuppressWarnings("serial")
public class Recommendinfo implements Serializable {
    private Integer riid;//推介信息Id
    private String rititle;//推介信息标题
    private String ripubTime;//推介发布时间
    private String rieditor;//推介编辑者
    private String ridetail;//内容
    private String riIndexPic;//首页配图
    /**
     * Not described by a comment, and stored as given.
     */
    private String riGuide;
    private String riType;//推介分类
    private Integer riIsTop;//子栏目置顶
    private String riTag;//推介信息标签
    /**
     * Boxed Integer, so it reads back as null when not supplied, not 0.
     */
    private Integer riviewCount;
    /**
     * Separate from riTag and never filled by the constructor.
     */
    private String srtag;
    /**
     * Boxed Integer set only through setIfFav, so it is null for any object built by either
     * constructor.
     */
    private Integer ifFav;

    /**
     * Leaves all fields null, so callers rely on the setters.
     */
    public Recommendinfo(){}
    /**
     * The parameter order does not follow the field order: riviewCount comes sixth, between
     * ridetail and riIndexPic. Four String parameters in a row before it and two after it mean a
     * misordered call can still compile. srtag and ifFav are not taken here and stay null.
     */
    public Recommendinfo(Integer riid, String rititle, String ripubTime,
                         String rieditor, String ridetail, Integer riviewCount, String riIndexPic,
                         String riGuide, String riType, Integer riIsTop, String riTag) {
        this.riid = riid;
        this.rititle = rititle;
        this.ripubTime = ripubTime;
        this.rieditor = rieditor;
        this.ridetail = ridetail;
        this.riviewCount = riviewCount;
        this.riIndexPic = riIndexPic;
        this.riGuide = riGuide;
        this.riType = riType;
        this.riIsTop = riIsTop;
        this.riTag = riTag;
    }
    public Integer getIfFav() {
        return ifFav;
    }

    public void setIfFav(Integer ifFav) {
        this.ifFav = ifFav;
    }

    public String getSrtag() {
        return srtag;
    }

    public void setSrtag(String srtag) {
        this.srtag = srtag;
    }

    public String getRiTag() {
        return riTag;
    }
    public void setRiTag(String riTag) {
        this.riTag = riTag;
    }
    public Integer getRiid() {
        return riid;
    }
    public void setRiid(Integer riid) {
        this.riid = riid;
    }
    public String getRititle() {
        return rititle;
    }
    public void setRititle(String rititle) {
        this.rititle = rititle;
    }
    public String getRipubTime() {
        return ripubTime;
    }
    public void setRipubTime(String ripubTime) {
        this.ripubTime = ripubTime;
    }
    public String getRieditor() {
        return rieditor;
    }
    public void setRieditor(String rieditor) {
        this.rieditor = rieditor;
    }
    public String getRidetail() {
        return ridetail;
    }
    public void setRidetail(String ridetail) {
        this.ridetail = ridetail;
    }
    public Integer getRiviewCount() {
        return riviewCount;
    }
    public void setRiviewCount(Integer riviewCount) {
        this.riviewCount = riviewCount;
    }
    public String getRiIndexPic() {
        return riIndexPic;
    }
    public void setRiIndexPic(String riIndexPic) {
        this.riIndexPic = riIndexPic;
    }
    public String getRiGuide() {
        return riGuide;
    }
    public void setRiGuide(String riGuide) {
        this.riGuide = riGuide;
    }
    public String getRiType() {
        return riType;
    }
    public void setRiType(String riType) {
        this.riType = riType;
    }
    public Integer getRiIsTop() {
        return riIsTop;
    }
    public void setRiIsTop(Integer riIsTop) {
        this.riIsTop = riIsTop;
    }

}
