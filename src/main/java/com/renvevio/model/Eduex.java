/*
 * Serializable education entry: school, school logo, specialty, diploma, graduation year and
 * prize, with ifView and flag markers and a reid value that links it to another record. It holds
 * data only. The two constructors differ only in whether prize is set, and neither one sets the
 * key or the logo.
 */
package com.renvevio.model;

import java.io.Serializable;

public class Eduex implements Serializable {
    /**
     * Set by no constructor, so it stays null until setEduid is called.
     */
    private Integer eduid;

    private Integer reid;

    private String school;
    /**
     * Set only through setSchoollogo, never by a constructor.
     */
    private String schoollogo;

    private String specialty;

    private String diploma;

    /**
     * Kept as text, so nothing here checks that it holds a year.
     */
    private String yearGra;

    private String prize;

    private Integer ifView;

    private Integer flag;
    
    public Eduex() {
		super();
	}

	
	/**
	 * Leaves eduid, prize and schoollogo null.
	 */
	public Eduex(Integer reid, String school, String specialty,
			String diploma, String yearGra, Integer ifView, Integer flag) {
		super();
		this.reid = reid;
		this.school = school;
		this.specialty = specialty;
		this.diploma = diploma;
		this.yearGra = yearGra;
		this.ifView = ifView;
		this.flag = flag;
	}
	
	/**
	 * Same as the shorter constructor plus prize. eduid and schoollogo still stay null.
	 */
	public Eduex(Integer reid, String school, String specialty,
			String diploma, String yearGra, String prize, Integer ifView,
			Integer flag) {
		super();
		this.reid = reid;
		this.school = school;
		this.specialty = specialty;
		this.diploma = diploma;
		this.yearGra = yearGra;
		this.prize = prize;
		this.ifView = ifView;
		this.flag = flag;
	}

	public Integer getEduid() {
        return eduid;
    }
    public String getSchoollogo() {
		return schoollogo;
	}

	public void setSchoollogo(String schoollogo) {
		this.schoollogo = schoollogo;
	}
    public void setEduid(Integer eduid) {
        this.eduid = eduid;
    }

    public Integer getReid() {
        return reid;
    }

    public void setReid(Integer reid) {
        this.reid = reid;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public String getSpecialty() {
        return specialty;
    }

    public void setSpecialty(String specialty) {
        this.specialty = specialty;
    }

    public String getDiploma() {
        return diploma;
    }

    public void setDiploma(String diploma) {
        this.diploma = diploma;
    }

    public String getYearGra() {
        return yearGra;
    }

    public void setYearGra(String yearGra) {
        this.yearGra = yearGra;
    }

    public String getPrize() {
        return prize;
    }

    public void setPrize(String prize) {
        this.prize = prize;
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
