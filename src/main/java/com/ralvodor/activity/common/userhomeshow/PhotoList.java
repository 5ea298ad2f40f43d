/*
 * A list of strings that keeps its presenter and starts with one entry: the photo value from the
 * data object that UserHomeShowPresenter.getArguments returns for that presenter.
 */
package com.ralvodor.activity.common.userhomeshow;

import java.util.ArrayList;

public class PhotoList extends ArrayList<String> {
	private static final long serialVersionUID = 1L;
	public PhotoList(UserHomeShowPresenter presenter) {
		this.presenter=presenter;
		add(UserHomeShowPresenter.getArguments(this.presenter).data.photo);
	}
	public final UserHomeShowPresenter presenter;
}
