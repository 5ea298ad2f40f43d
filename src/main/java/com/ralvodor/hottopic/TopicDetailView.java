package com.ralvodor.hottopic;

import com.ralvodor.parseBean.TopicDetailParseBean;

import pull.pullableview.RefreshLayout;

/** The hot topic page as its presenter sees it. */
public interface TopicDetailView {
	RefreshLayout getRefreshLayout();

	void showTopic(TopicDetailParseBean.TopicBean topic);

	void selectTab(int index);

	void showLoading(boolean show);

	void showEmpty(boolean show);

	void showError();
}
