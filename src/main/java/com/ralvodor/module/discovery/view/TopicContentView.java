package com.ralvodor.module.discovery.view;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvodor.bean.TopicDetailBean;

/** A post's body when the post page has its data: the author above the text. */
public class TopicContentView extends LinearLayout {

	private final TextView authorView;
	private final TextView contentView;

	public TopicContentView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		authorView = new TextView(context);
		contentView = new TextView(context);
		addView(authorView);
		addView(contentView);
	}

	public void setTopic(TopicDetailBean topicDetail) {
		TopicDetailBean.Post post = topicDetail == null ? null : topicDetail.post;
		authorView.setText(post == null ? "" : post.nick);
		contentView.setText(post == null ? "" : post.content);
	}
}
