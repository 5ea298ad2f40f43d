package com.ralvodor.hottopic;

import android.content.Context;

import com.ralvodor.http.HttpCallback;
import com.ralvodor.parseBean.TopicHistoryParseBean;

/** The past hot topics screen: where the topics come from and what the screen's presenter does. */
public interface TopicHistoryContract {

	interface Model {
		/** One page of topics in the given state. */
		void getTopics(int validStatus, int pageNo, int pageSize, HttpCallback callback);
	}

	interface Presenter {
		/** Loads the first page. */
		void start();

		void onBackClick();

		void onTopicClick(Context context, TopicHistoryParseBean.TopicsBean topic);
	}
}
