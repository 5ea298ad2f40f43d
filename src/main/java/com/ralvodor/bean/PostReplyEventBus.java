package com.ralvodor.bean;

import com.ralvodor.parseBean.TopicReplyListParseBean;

/**
 * Posted when a reply to a community post was sent; carries the new reply.
 */
public class PostReplyEventBus {
	public TopicReplyListParseBean.Reply reply;

	public TopicReplyListParseBean.Reply getReply() {
		return reply;
	}

	public void setReply(TopicReplyListParseBean.Reply reply) {
		this.reply = reply;
	}
}
