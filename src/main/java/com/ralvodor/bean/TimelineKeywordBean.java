package com.ralvodor.bean;

/**
 * One timeline search keyword in the search history, with the time it was searched.
 */
public class TimelineKeywordBean {
	/** The history is keyed by the keyword (KeywordHistoryHelper deletes by it). */
	@com.lidroid.xutils.db.annotation.Id
	public String keyword;
	public long creatTime;

	public TimelineKeywordBean() {
	}

	public TimelineKeywordBean(String keyword, long creatTime) {
		this.keyword = keyword;
		this.creatTime = creatTime;
	}
}
