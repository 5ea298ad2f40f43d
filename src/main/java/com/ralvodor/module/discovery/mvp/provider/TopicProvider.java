package com.ralvodor.module.discovery.mvp.provider;

import com.ralvodor.bean.TopicDetailBean;
import com.ralvodor.view.MyWebView;

/** What shows a post's body on the post page: the post's own content, or its web page. */
public interface TopicProvider {
	void setBeCovered(String controlType);

	void release();

	void setCountDuration();

	void loadUrl(String loadUrl, boolean refreshOnFinish);

	MyWebView getWebView();

	void setPlateId(String plateId);

	void bindTopic(TopicDetailBean topicDetail, String postData);

	void onResume();

	TopicDetailBean getTopicDetail();

	void fixHeight();

	/** What the page's script handed over for sharing (address, pictures); null when there is none. */
	com.ralvodor.parseBean.JsCommunityParseBean getShareDataFromJs();
}
