package com.ralvodor.bean;

import com.ralvodor.activity.HuatiClassChatDetailActivity;
import com.ralvodor.activity.TopicDetailActivity;
import com.ralvodor.teacher.activity.HuatiClassChatDetailActivity;
import com.ralvodor.teacher.activity.TopicDetailActivity;

public class HomeListener {
	public OnHomePressedListener onHomePressedListener;

	public HomeListener() {
	}

	public HomeListener(TopicDetailActivity arg0) {
	}

	public HomeListener(HuatiClassChatDetailActivity arg0) {
	}

	public HomeListener(TopicDetailActivity arg0) {
	}

	public HomeListener(HuatiClassChatDetailActivity arg0) {
	}

	public String stopWatch() {
		// TODO
		return null;
	}

	public String startWatch() {
		// TODO
		return null;
	}

	public void setOnHomePressedListener(OnHomePressedListener onHomePressedListener) {
		this.onHomePressedListener = onHomePressedListener;
	}

	public static class OnHomePressedListener {
	}
}
