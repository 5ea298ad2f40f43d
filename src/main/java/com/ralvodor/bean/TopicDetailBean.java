package com.ralvodor.bean;

import com.ralvodor.parseBean.base.BaseBean;

public class TopicDetailBean extends BaseBean {
	public Post post;

	public static class Post {
		public String nick;
		public String photo;
		public String mtype;
		public String plate_id;
		public String memberid;
		public String medalName;
		public String medalColor;
		public String plate_name;
		public boolean like;
		public String likeCount;
		public String plate_url;
		public int replyLikeCount;
		public String postDetail;
		public String source;
		public String content;
		public String thumbnail;
		public boolean can_delete;

		public boolean isLike() {
			return like;
		}

		/** Whether the server lets the current user delete this post. */
		public boolean canDelete() {
			return can_delete;
		}
	}
}
