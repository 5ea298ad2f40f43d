package com.ralvodor.timeline.bean;

public class TimelineBean {
	public String user;
	public String chatListBean;
	public int viewType;
	public String isCornerBottom;
	public boolean feedItem;
	public boolean liveItem;
	public String isCornerTop;
	public boolean newRecipe;
	public boolean postItem;
	public String childPos;
	public boolean attendenceItem;
	public String reply;
	public String payNoticeData;

	public String showShareItem() {
		// TODO
		return null;
	}

	public String showDeleteItem() {
		// TODO
		return null;
	}

	public void setViewType(int viewType) {
		this.viewType = viewType;
	}

	public boolean isFeedItem() {
		return feedItem;
	}

	public boolean isLiveItem() {
		return liveItem;
	}

	public boolean isNewRecipe() {
		return newRecipe;
	}

	public boolean isPostItem() {
		return postItem;
	}

	public boolean isAttendenceItem() {
		return attendenceItem;
	}

	public String showMoreButton() {
		// TODO
		return null;
	}
}
