/*
 * Light view of one interview step holding only its order, text and time list, the same three
 * values as OffInterviewDetail without its ids. It is not Serializable.
 */
package com.renvevio.model;

public class OffInterviewDetailList {
    private Integer offDorder;

    private String offDinfo;

    private String offDTimeList;

    /**
     * The only constructor, so every instance needs all three values. No no-argument form exists
     * for frameworks that build objects through setters.
     */
    public OffInterviewDetailList(Integer offDorder, String offDinfo, String offDTimeList) {
        this.offDorder = offDorder;
        this.offDinfo = offDinfo;
        this.offDTimeList = offDTimeList;
    }

    public String getOffDTimeList() {
        return offDTimeList;
    }

    public void setOffDTimeList(String offDTimeList) {
        this.offDTimeList = offDTimeList;
    }

    public Integer getOffDorder() {
        return offDorder;
    }

    public void setOffDorder(Integer offDorder) {
        this.offDorder = offDorder;
    }

    public String getOffDinfo() {
        return offDinfo;
    }

    public void setOffDinfo(String offDinfo) {
        this.offDinfo = offDinfo;
    }
}
