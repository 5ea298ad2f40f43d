package com.ralvodor.timeline.bean;

public class TimelineReplyBean {
	public int checkinid;
	public String quoteid;
	public String content;
	public String vpic;
	public String timelineid;
	public String size;
	public int itemPosition;
	public Bean bean;
	public int replyPosition;
	public String sourceid;

	public TimelineReplyBean() {
	}

	public TimelineReplyBean(TimelineBean arg0) {
	}

	public void setContent(String content) {
		this.content = content;
	}

	public static class Bean {
		public Bean.ChatListBean chatListBean;
		public Bean.User user;
		public Bean.Reply reply;

		public static class ChatListBean {
			public Bean.ChatListBean.Data data;

			public static class Data {
				public String scheckinid;
			}
		}

		public static class User {
			public String checkinid;
		}

		public static class Reply {
			public String replyid;
			public String nick;
			public String memberid;
		}
	}
}
