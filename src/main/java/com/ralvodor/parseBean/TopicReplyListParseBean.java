package com.ralvodor.parseBean;

import java.io.Serializable;

import com.ralvodor.parseBean.base.BaseBean;
import java.util.ArrayList;

public class TopicReplyListParseBean extends BaseBean implements Serializable {
	public Reply reply;
	public int total_count;
	public int total_page;
	public Post post;
	public ArrayList<Reply> replies;

	public static class Post implements Serializable {
		public String title;
		public String video_thum;
		public String memberid;
		public String post_id;
	}

	public static class Reply implements Serializable {
		public String post_id;
		public String memberid;
		public String nick;
		public String content;
		public String replyid;
		public int type;
		public String pics;
		public String photo;
		public long createdatetime;
		public String fcontent;
		public ArrayList<String> links;
		public String ilinks;
		public String ititle;
		public String ficon;
		public String ftitle;
		public Reply.Quote quote;
		public String web_detail_url;
		public boolean isShowWebView;
		public int reply_count;
		public String size;
		public int isLike;
		public int likeCount;
		public String status;

		public boolean isLike() {
			return isLike == 1;
		}

		public static class Quote implements Serializable {
			public String nick;
			public String content;
		}
	}
}
