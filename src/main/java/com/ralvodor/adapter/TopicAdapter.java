package com.ralvodor.adapter;

import android.content.Context;

import com.ralvodor.teacher.adapter.TopicListAdapter;

import java.util.List;

/** A board's post list under a section title (the title is what the screen names the list). */
public class TopicAdapter extends TopicListAdapter {

	private String title;

	public TopicAdapter(Context context, List<Object> items) {
		super(context, items);
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
