/*
 * Summary row for one offline interview video. It holds the id, problem type, position category
 * and name, view count, school logo, video size and the credits it costs. It holds data only. The
 * single constructor takes all eight values, and no no-argument constructor exists.
 */
package com.renvevio.model;

public class OffLineinterViewList {
    private Integer offId;//离线id

    private Integer offProblemType;//问答类型

    private String offPositionType;//职位类别

    private String offPositionName;//职位名称

    private Integer offViewCount;//围观数
    
    private String offLogo;//学校logo

    /**
     * A Long, while every other numeric field here is an Integer.
     */
    private Long offSize;//视频大小
    
    private Integer offCredits;//消耗积分
    
    /**
     * offSize is a Long, so an int literal such as 1024 does not compile in that position because
     * Java boxes an int only to Integer. The argument has to be written as 1024L. offCredits is
     * the last argument and takes a plain int such as 5.
     */
    public OffLineinterViewList(Integer offId, Integer offProblemType,
			String offPositionType, String offPositionName,
			Integer offViewCount, String offLogo,Long offSize,Integer offCredits) {
		super();
		this.offId = offId;
		this.offProblemType = offProblemType;
		this.offPositionType = offPositionType;
		this.offPositionName = offPositionName;
		this.offViewCount = offViewCount;
		this.offLogo = offLogo;
		this.offSize = offSize;
		this.offCredits = offCredits;
	}

	/**
	 * Returns the boxed Long, so it can be null if null was passed in. Unboxing a null value
	 * throws NullPointerException.
	 */
	public Long getOffSize() {
		return offSize;
	}

	public void setOffSize(Long offSize) {
		this.offSize = offSize;
	}

	public Integer getOffCredits() {
		return offCredits;
	}

	public void setOffCredits(Integer offCredits) {
		this.offCredits = offCredits;
	}

	public Integer getOffId() {
        return offId;
    }
    
    public void setOffId(Integer offId) {
        this.offId = offId;
    }

    public Integer getOffProblemType() {
        return offProblemType;
    }

    public void setOffProblemType(Integer offProblemType) {
        this.offProblemType = offProblemType;
    }

    public String getOffPositionType() {
        return offPositionType;
    }

    public void setOffPositionType(String offPositionType) {
        this.offPositionType = offPositionType;
    }

    public String getOffPositionName() {
        return offPositionName;
    }

    public void setOffPositionName(String offPositionName) {
        this.offPositionName = offPositionName;
    }

    public Integer getOffViewCount() {
        return offViewCount;
    }

    public void setOffViewCount(Integer offViewCount) {
        this.offViewCount = offViewCount;
    }

	public String getOffLogo() {
		return offLogo;
	}

	public void setOffLogo(String offLogo) {
		this.offLogo = offLogo;
	}
    
}
