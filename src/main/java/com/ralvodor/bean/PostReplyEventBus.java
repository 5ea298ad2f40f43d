package com.ralvodor.bean;

public class PostReplyEventBus {
	public Reply reply;

	public Reply getReply() {
		return reply;
	}

	public void setReply(Reply reply) {
		this.reply = reply;
	}

	public static class Reply {
		public String post_id;
	}
}
