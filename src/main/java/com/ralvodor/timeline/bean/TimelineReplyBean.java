package com.ralvodor.timeline.bean;

public class TimelineReplyBean {
	public String checkinid;
	public String quoteid;
	public String content;
	public String vpic;
	public String timelineid;
	public String size;
	public String itemPosition;
	public String bean;
	public String replyPosition;
	public String sourceid;

	public TimelineReplyBean() {
	}

	public TimelineReplyBean(TimelineBean arg0) {
	}

	public void setContent(String content) {
		this.content = content;
	}
}
