package com.ralvodor.module.discovery.adapter;

import android.content.Context;

import com.ralvodor.parseBean.TopicReplyListParseBean;

import java.util.List;

/** The post page's reply list; a like also reaches the hot replies shown above it. */
public class ReplyListAdapter extends ReplyListData {

	private ReplyListData hotListData;

	public ReplyListAdapter(Context context, List<TopicReplyListParseBean.Reply> replies) {
		super(context, replies);
	}

	public void setHotListData(ReplyListData hotListData) {
		this.hotListData = hotListData;
	}

	@Override
	public void onLikeSuccess(int position, String replyId) {
		if (hotListData != null) {
			hotListData.onLikeSuccess(position, replyId);
		}
	}
}
