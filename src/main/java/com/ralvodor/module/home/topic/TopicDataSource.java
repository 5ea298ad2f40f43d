package com.ralvodor.module.home.topic;

import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.module.home.classtimeline.TimelineRequester;
import com.ralvodor.teacher.R;

/** The hot topic page's requests: the topic by its name and a page of the posts tagged with it. */
public class TopicDataSource extends TimelineRequester {

	public void getTopicDetail(String topicName, HttpCallback callback) {
		RequestParams params = new RequestParams();
		params.put("topicName", topicName);
		HttpManager.getInstance().requestServer3(R.string.timeline_topic_detail, params, callback);
	}

	public void getTopicPosts(String topicName, int pageSize, int page, HttpCallback callback) {
		RequestParams params = new RequestParams();
		params.put("topicName", topicName);
		params.put("pageSize", pageSize);
		params.put("pageNo", page);
		HttpManager.getInstance().requestServer3(R.string.timeline_topic_posts, params, callback);
	}
}
