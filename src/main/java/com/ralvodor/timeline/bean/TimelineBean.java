package com.ralvodor.timeline.bean;

import com.ralvodor.bean.ClassChatListBean;

import java.io.Serializable;

public class TimelineBean implements Serializable {
	public TimelineCheckinBean user;
	public ClassChatListBean chatListBean;
	public int viewType;
	public boolean isCornerBottom;
	public boolean feedItem;
	public boolean liveItem;
	public boolean isCornerTop;
	public boolean newRecipe;
	public boolean postItem;
	public int childPos;
	public boolean attendenceItem;
	public Reply reply;
	public PayNoticeData payNoticeData;

	public TimelineBean() {
	}

	public TimelineBean(ClassChatListBean chatListBean, TimelineCheckinBean user) {
		this.chatListBean = chatListBean;
		this.user = user;
		if (chatListBean != null) {
			feedItem = chatListBean.isFeedItem();
			postItem = chatListBean.isPostItem();
			newRecipe = chatListBean.isNewRecipe();
		}
	}

	/** Posts of a graduated class can no longer be shared. */
	public boolean showShareItem() {
		return user != null && !user.isGraduated();
	}

	/** Posts of a graduated class can no longer be deleted. */
	public boolean showDeleteItem() {
		return user != null && !user.isGraduated();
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

	/** The more button shows when its menu has any item. */
	public boolean showMoreButton() {
		return showShareItem() || showDeleteItem();
	}

	public static class Reply implements Serializable {
		public String content;
		public boolean hidden;
		public String replyid;
		public String nick;
		public String memberid;
		public String status;
		public int sourcetype;

		public boolean isHidden() {
			return hidden || "3".equals(status);
		}
	}

	public static class PayNoticeData implements Serializable {
		public String url;
	}
}
