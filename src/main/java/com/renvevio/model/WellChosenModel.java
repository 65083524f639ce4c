/*
 * A display model that combines question fields (type, company name, time, text, user image, like
 * and favourite counts, id and favourite state) with graduation-topic fields and an attached
 * Event. The outer class is not Serializable, but Event is. Because Event is a non-static inner
 * class, each Event needs an enclosing WellChosenModel to be created, and it holds a reference to
 * that instance. Java serialization of an Event follows that reference to the outer object.
 */
package com.renvevio.model;

import java.io.Serializable;

public class WellChosenModel {
	/**
	 * 问题直通车的问题提问
	 */
	private String proType;
	/**
	 * coName is plain text and is set only through its setter; there is no constructor beyond the
	 * implicit one.
	 */
	private String coName;
	private String attendDate; // 问题时间
	private Event event;
	private String pbinfoString; // 问题类详细内容
	private String userimgString; // 用户头像
	/**
	 * userlike, pbfav, pdid and ifFav are primitive ints that default to 0, so an unset value
	 * cannot be told apart from a real 0.
	 */
	private int userlike;
	private int pbfav;
	private int pdid; // 问题id
	private int ifFav; //问题是否被收藏

	/**
	 * 问题直通车的毕业设计话题
	 */
	private int disid;
	/**
	 * disid and disinfoString hold the topic side of the model and are independent of the question
	 * fields above.
	 */
	private String disinfoString;

	public String getProType() {
		return proType;
	}

	public void setProType(String proType) {
		this.proType = proType;
	}

	public String getCoName() {
		return coName;
	}

	public void setCoName(String coName) {
		this.coName = coName;
	}

	public String getAttendDate() {
		return attendDate;
	}

	public void setAttendDate(String attendDate) {
		this.attendDate = attendDate;
	}

	public Event getEvent() {
		return event;
	}

	public void setEvent(Event event) {
		this.event = event;
	}

	public String getPbinfoString() {
		return pbinfoString;
	}

	public void setPbinfoString(String pbinfoString) {
		this.pbinfoString = pbinfoString;
	}

	public String getUserimgString() {
		return userimgString;
	}

	public void setUserimgString(String userimgString) {
		this.userimgString = userimgString;
	}

	public int getUserlike() {
		return userlike;
	}

	public void setUserlike(int userlike) {
		this.userlike = userlike;
	}

	public int getDisid() {
		return disid;
	}

	public void setDisid(int disid) {
		this.disid = disid;
	}

	public String getDisinfoString() {
		return disinfoString;
	}

	public void setDisinfoString(String disinfoString) {
		this.disinfoString = disinfoString;
	}

	public int getPbfav() {
		return pbfav;
	}

	public void setPbfav(int pbfav) {
		this.pbfav = pbfav;
	}

	public int getPdid() {
		return pdid;
	}

	public void setPdid(int pdid) {
		this.pdid = pdid;
	}

	public int getIfFav() {
		return ifFav;
	}

	public void setIfFav(int ifFav) {
		this.ifFav = ifFav;
	}

	/**
	 * This is an inner class, so instances are created through an outer instance, as in outer.new
	 * Event(). A standalone new Event() outside WellChosenModel does not compile.
	 */
	public class Event implements Serializable {
		/**
		 * A fixed version id keeps Event's serialized form stable across compatible changes.
		 */
		private static final long serialVersionUID = 1L;
		private Integer evid;
		private String evtag;
		private String evdes;
		/**
		 * evstart and evend are strings, and nothing here checks that the start comes before the
		 * end.
		 */
		private String evstart;
		private String evend;
		private String evinfo;
		/**
		 * The Integer fields evpdtype through evpdid may be null, so callers must check before
		 * unboxing.
		 */
		private Integer evpdtype;
		private Integer evifview;
		private Integer evtype;
		private Integer evref;
		private Integer evpdid;
		/**
		 * flag here is a String, while Tutors uses an Integer flag, so the two cannot be compared
		 * directly.
		 */
		private String flag;

		public Integer getEvid() {
			return evid;
		}

		public void setEvid(Integer evid) {
			this.evid = evid;
		}

		public Integer getEvtype() {
			return evtype;
		}

		public void setEvtype(Integer evtype) {
			this.evtype = evtype;
		}

		public Integer getEvref() {
			return evref;
		}

		public void setEvref(Integer evref) {
			this.evref = evref;
		}

		public Integer getEvpdtype() {
			return evpdtype;
		}

		public void setEvpdtype(Integer evpdtype) {
			this.evpdtype = evpdtype;
		}

		public Integer getEvpdid() {
			return evpdid;
		}

		public void setEvpdid(Integer evpdid) {
			this.evpdid = evpdid;
		}

		public Integer getEvifview() {
			return evifview;
		}

		public void setEvifview(Integer evifview) {
			this.evifview = evifview;
		}

		public String getEvtag() {
			return evtag;
		}

		public void setEvtag(String evtag) {
			this.evtag = evtag;
		}

		public String getEvdes() {
			return evdes;
		}

		public void setEvdes(String evdes) {
			this.evdes = evdes;
		}

		public String getEvstart() {
			return evstart;
		}

		public void setEvstart(String evstart) {
			this.evstart = evstart;
		}

		public String getEvend() {
			return evend;
		}

		public void setEvend(String evend) {
			this.evend = evend;
		}

		public String getEvinfo() {
			return evinfo;
		}

		public void setEvinfo(String evinfo) {
			this.evinfo = evinfo;
		}

		public String getFlag() {
			return flag;
		}

		public void setFlag(String flag) {
			this.flag = flag;
		}

	}

}
