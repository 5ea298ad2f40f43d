package com.ralvodor.activity;

import com.ralvodor.sharelibrary.view.RefreshListView;

/**
 * AddFromClassListAty's pull-to-refresh: reloads the class parents (the whole list comes in one answer).
 */
class RefreshListener implements RefreshListView.RefreshListener {

	private final AddFromClassListAty aty;

	RefreshListener(AddFromClassListAty aty) {
		this.aty = aty;
	}

	@Override
	public void onRefresh() {
		AddFromClassListAty.requestParentsFor(aty, true);
	}

	@Override
	public void onLoadMore() {
		AddFromClassListAty.getContactList(aty).stopLoadMore();
	}
}
