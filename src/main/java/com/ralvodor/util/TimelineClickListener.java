package com.ralvodor.util;

import android.view.View;

import com.ralvodor.bean.ClassChatItemDataBean;
import com.ralvodor.fragment.classchat.ClassChatModel;

/**
 * Tap on a timeline post that shares a link: the post's first link opens as a web page.
 */
public class TimelineClickListener implements View.OnClickListener {

	private final ClassChatModel model;
	private final ClassChatItemDataBean item;

	public TimelineClickListener(ClassChatModel model, ClassChatItemDataBean item) {
		this.model = model;
		this.item = item;
	}

	@Override
	public void onClick(View v) {
		if (ClickGuard.isEmpty(item.links)) {
			return;
		}
		model.openWebPage(item.links.get(0));
	}
}
