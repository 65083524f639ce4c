/*
 * Holds one column record as a plain mutable bean: three constructors fill different subsets of
 * fields, and getters and setters read or replace each field one at a time. Every field is a boxed
 * type, so any field no constructor or setter has touched reads back as null.
 */
package com.renvevio.model;

import java.io.Serializable;

/**
 * 问题栏目实体类
 */
@SuppressWarnings("serial")
public class Problemcolumns implements Serializable {
    /**
     * No constructor takes this value, so it stays null until setColumnid is called.
     */
    private Integer columnid;
    private String colname;
    private Integer ifView;
    private Integer colflag;
    private String colImage;
    private Integer colType;
    private String colUrl;

    /**
     * Leaves every field null, so callers fill the object through the setters.
     */
    public Problemcolumns() {
    }

    /**
     * Sets only the name and the two Integer fields; columnid, colImage, colType and colUrl stay
     * null.
     */
    public Problemcolumns(String colname, Integer ifView, Integer colflag) {
        this.colname = colname;
        this.ifView = ifView;
        this.colflag = colflag;
    }

    /**
     * The parameter order differs from the field order, with colImage second and ifView third.
     * Passing the strings in field order would compile and store the image value as the name.
     */
    public Problemcolumns(String colname,String colImage, Integer ifView,
                          Integer colflag, Integer colType, String colUrl) {
        this.colname = colname;
        this.colImage = colImage;
        this.ifView = ifView;
        this.colflag = colflag;
        this.colType = colType;
        this.colUrl = colUrl;
    }

    public Integer getColumnid() {
        return columnid;
    }
    public Integer getColType() {
        return colType;
    }
    public void setColType(Integer colType) {
        this.colType = colType;
    }
    public String getColUrl() {
        return colUrl;
    }
    public void setColUrl(String colUrl) {
        this.colUrl = colUrl;
    }
    public void setColumnid(Integer columnid) {
        this.columnid = columnid;
    }

    public String getColname() {
        return colname;
    }

    public void setColname(String colname) {
        this.colname = colname;
    }

    public String getColImage() {
        return colImage;
    }

    public void setColImage(String colImage) {
        this.colImage = colImage;
    }

    public Integer getIfView() {
        return ifView;
    }

    public void setIfView(Integer ifView) {
        this.ifView = ifView;
    }

    public Integer getColflag() {
        return colflag;
    }

    public void setColflag(Integer colflag) {
        this.colflag = colflag;
    }


}
