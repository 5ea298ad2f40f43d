package com.ralvodor.bean;

public class TimelineKeywordBean {
	public String keyword;

	public TimelineKeywordBean() {
	}

	public TimelineKeywordBean(String arg0, long arg1) {
	}
}
