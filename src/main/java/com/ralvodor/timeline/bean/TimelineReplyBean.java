package com.ralvodor.timeline.bean;

import java.io.Serializable;

/**
 * A reply being written to a timeline post (or to one of its replies), with where it will show.
 * The setters chain.
 */
public class TimelineReplyBean implements Serializable {
	private static final long serialVersionUID = 1L;

	public TimelineBean bean;
	public int kid;
	public int checkinid;
	public long quoteid;
	public long timelineid;
	public int sourcetype;
	public String sourceid;
	public String content;
	public String vpic;
	public String size;
	public int itemPosition;
	public int replyPosition = -1;

	public TimelineReplyBean() {
	}

	public TimelineReplyBean(TimelineBean bean) {
		this.bean = bean;
	}

	public TimelineReplyBean setKid(int kid) {
		this.kid = kid;
		return this;
	}

	public TimelineReplyBean setCheckinid(int checkinid) {
		this.checkinid = checkinid;
		return this;
	}

	public TimelineReplyBean setQuoteid(long quoteid) {
		this.quoteid = quoteid;
		return this;
	}

	public TimelineReplyBean setTimelineid(long timelineid) {
		this.timelineid = timelineid;
		return this;
	}

	public TimelineReplyBean setSourcetype(int sourcetype) {
		this.sourcetype = sourcetype;
		return this;
	}

	public TimelineReplyBean setSourceid(String sourceid) {
		this.sourceid = sourceid;
		return this;
	}

	public TimelineReplyBean setItemPosition(int itemPosition) {
		this.itemPosition = itemPosition;
		return this;
	}

	public TimelineReplyBean setReplyPosition(int replyPosition) {
		this.replyPosition = replyPosition;
		return this;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public TimelineReplyBean setVpic(String vpic) {
		this.vpic = vpic;
		return this;
	}

	public TimelineReplyBean setSize(String size) {
		this.size = size;
		return this;
	}
}
