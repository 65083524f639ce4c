/*
 * Holds a reduced form of a recommended item, with no detail text, tag, srtag or ifFav. Unlike
 * Recommendinfo it does not implement Serializable. One constructor fills all nine fields, and a
 * no-arg constructor leaves them null for the setters.
 */
package com.renvevio.model;

public class RecommendinfoList {
    /**
     * Same name and type as in Recommendinfo, so values can be copied across field by field.
     */
    private  Integer  riid;//推介信息Id
    private  String   rititle;//推介信息标题
    private  String  ripubTime;//推介发布时间
    private  String  rieditor;//推介编辑者
    /**
     * Not commented, and stored as given.
     */
    private  String  riIndexPic;
    private  String  riGuide;
    private  String  riType;//推介分类
    /**
     * Boxed Integer, null until given by the constructor or setRiviewCount.
     */
    private  Integer riviewCount;
    private  Integer  riIsTop;//子栏目置顶
    /**
     * riviewCount is the last parameter, right after riIsTop. Recommendinfo puts it sixth, so
     * calls copied between the two constructors must be reordered. Because riIsTop and riviewCount
     * are both Integer, swapping them compiles without error.
     */
    public RecommendinfoList(Integer riid,String rititle,
                             String ripubTime, String rieditor, String riIndexPic,
                             String riGuide, String riType, Integer riIsTop,Integer riviewCount) {
        this.riid = riid;
        this.rititle = rititle;
        this.ripubTime = ripubTime;
        this.rieditor = rieditor;
        this.riIndexPic = riIndexPic;
        this.riGuide = riGuide;
        this.riType = riType;
        this.riIsTop = riIsTop;
        // Goes through the setter, not a direct field write. The setter only assigns, so the
        // effect matches the direct assignments above.
        this.setRiviewCount(riviewCount);
    }
    public RecommendinfoList() {
    }
    public String getRieditor() {
        return rieditor;
    }
    public void setRieditor(String rieditor) {
        this.rieditor = rieditor;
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
    public Integer getRiviewCount() {
        return riviewCount;
    }
    public void setRiviewCount(Integer riviewCount) {
        this.riviewCount = riviewCount;
    }
}
