package com.ralvodor.timeline.bean;

import java.util.ArrayList;
import java.util.List;

public class TimelineBean {
	public User user;
	public ChatListBean chatListBean;
	public int viewType;
	public boolean isCornerBottom;
	public boolean feedItem;
	public boolean liveItem;
	public boolean isCornerTop;
	public boolean newRecipe;
	public boolean postItem;
	public String childPos;
	public boolean attendenceItem;
	public Reply reply;
	public PayNoticeData payNoticeData;

	public boolean showShareItem() {
		// TODO
		return false;
	}

	public boolean showDeleteItem() {
		// TODO
		return false;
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

	public boolean showMoreButton() {
		// TODO
		return false;
	}

	public static class User {
		public String checkinid;
		public String classid;
		public String classname;
		public String babyId;
		public boolean graduated;
		public String kindergartenid;
		public String nick;

		public boolean isGraduated() {
			return graduated;
		}
	}

	public static class ChatListBean {
		public ChatListBean.Data data;
		public boolean socialItem;
		public int sourcetype;
		public String sourceid;

		public boolean isSocialItem() {
			return socialItem;
		}

		public static class Data {
			public String scheckinid;
			public String link;
			public String timelineid;
			public List<String> reply_data;
			public ChatListBean.Data.Attendance_info attendance_info;
			public ArrayList<String> links;
			public String adUrl;
			public String adId;
			public ChatListBean.Data.Post_info post_info;

			public String getAdUrl() {
				return adUrl;
			}

			public String getAdId() {
				return adId;
			}

			public static class Attendance_info {
				public String url;
			}

			public static class Post_info {
				public String detail_url;
				public String plate_url;
			}
		}
	}

	public static class Reply {
		public String content;
		public boolean hidden;
		public String replyid;
		public String status;
		public int sourcetype;

		public boolean isHidden() {
			return hidden;
		}
	}

	public static class PayNoticeData {
		public String url;
	}
}
