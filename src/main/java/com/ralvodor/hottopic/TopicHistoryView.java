package com.ralvodor.hottopic;

import com.ralvodor.sharelibrary.view.RefreshListView;

/** The past hot topics screen as its presenter sees it. */
public interface TopicHistoryView {
	RefreshListView getListView();

	void showLoading(boolean show);

	void showEmpty();

	void showError();
}
